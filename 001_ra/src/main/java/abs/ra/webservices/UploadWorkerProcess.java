package abs.ra.webservices;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.RouteDetailsActivity;
import abs.ra.activity.RoutesActivity;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservices.rest.UploaderWorkerRestProcess;
import abs.ra.webservices.soap.UploadWorkerSoapProcess;

import android.content.Context;

import java.util.List;

/**
 * The Class UploadWorkerProcess centralizes some WebService call methods (Rest or Soap), and it
 * also helps to avoid so much code duplication in order to have same method for doing the same call
 * for different purposes.
 */
public class UploadWorkerProcess  {

	private UploadWorkerProcess () {

	}
	
	/**
	 * Picks REST or SOAP upload. asyncTaskManager is only forwarded to the SOAP path.
	 */
	public static void callUploadTransactionsWebService (final Context context, AsyncTaskManager asyncTaskManager,
			final RouteDTO routeToUse, final List<TransactionDTO> transactionsByRoute, final boolean showToast, String uploadRoutesInfo) {

		if (Utils.isRestWebservice() ) {
			UploaderWorkerRestProcess.callUploadTransactionsWebService(context, routeToUse, transactionsByRoute, showToast, uploadRoutesInfo);
		} else {
			UploadWorkerSoapProcess.callUploadTransactionsWebService(context, asyncTaskManager, routeToUse, transactionsByRoute, showToast, uploadRoutesInfo);
		}
	}
	
	//=========================================
	// UPLOADER
	//=========================================
	
	public static void onSuccessfullyUpload(String result, final boolean showToast, final Context context,
			final List<TransactionDTO> transactionsByRoute, RouteDTO routeDTO, AsyncTaskManager asyncTaskManager) {
		if (!UploadWorkerProcess.hasUploadResponseErrors(result)) {

			if (showToast) {
				CustomToast.showLong(context, context.getResources().getString(R.string.msgUploadOk));
			}
			// mark the transactions as exported.
			DatabaseHelper.getInstance().getTransactionDBManager().markAsExportedTransactionsAndStopsLinkedToRoute(transactionsByRoute);
			// update the route with upload timestamp
			if (routeDTO != null) {
				DatabaseHelper.unchecked(() -> DatabaseHelper.getInstance().getRouteDbMgr().refresh(routeDTO));
				routeDTO.setLastUploadTimeStamp(ABSDateUtils.getLocalDateTimeLong());
				DatabaseHelper.getInstance().getRouteDbMgr().update(routeDTO);
			}
			// Allow the next manual upload
			RouteAssistantApp.setUploadWithAutosyncInProgress(false);
			// something very tricky. Calling invalidateOptionsMenu will force
			// to
			// Android system to call onPrepareOptionsMenu from the
			// RouteDetailsActivity and that work around just serves to update
			// the
			// route status option menu.
			if (context instanceof RouteDetailsActivity) {
				((RouteDetailsActivity) context).invalidateOptionsMenu();
			}
			if (context instanceof RoutesActivity) {
				// and refresh if we are in the RoutesActivity because if
				// the status of the route has changed to Uploaded.
				((RoutesActivity) context).refreshData();
			}

			String versionServer = DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData().getAbssoluteVersion();
			// getAbssoluteServerVersionNoReleaseOrPatch must return a number comparable to 90403.
			// Image sync runs only against servers at or above that level, and a null server
			// version skips it.
			if(versionServer!=null&&Utils.getAbssoluteServerVersionNoReleaseOrPatch(versionServer)>=90403){
				SynchronizeDeliveryPointImagesProcess.callSynchronizeDeliveryPointImages(context, showToast, routeDTO, asyncTaskManager);
			}
			
			/*
			 * Without a route, download the routes allocated to this device
			 */
			if (routeDTO == null) {
				DownloadWorkerProcess.callDownloadTransactionsWebService(context, asyncTaskManager);
			}
		}
	}

    /**
     * Check and show upload webservice errors.
     *
     * @param errorCode error code reported (called it errorcode because it corresponds to a server
     *                  error code)
     * @return true, if error was found and displayed, otherwise false.
     */
    public static boolean hasUploadResponseErrors(String errorCode) {
        // The initial true is overwritten on every path. Null, empty, OK and unknown codes all end
        // as false, and only recognised generic errors return true.
        boolean hasErrors = true;
        Context context = RouteAssistantApp.getContext();
        if (errorCode != null && !"".equals(errorCode)) {
            if (errorCode.equals(ErrorCodes.CODE_OK)) {
                //do nothing, perfect! upload done without issues.
                hasErrors = false;
            } else {
                //check if there is some error from a generic error group
                if (ErrorCodes.checkAndShowGenericErrors(context, errorCode)) {
                    return true;
                } else {
                    hasErrors = false;
                }
            }
        } else {
            hasErrors = false;
        }
        return hasErrors;
    }
	
}
