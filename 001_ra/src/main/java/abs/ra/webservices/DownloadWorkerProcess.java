package abs.ra.webservices;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.RoutesActivity;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.rest.MarkRoutesAsExportedRequestDTO;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservice.OnAsyncTaskCompleteListener;
import abs.ra.webservices.rest.AbsRetrofitCallback;
import abs.ra.webservices.rest.DownloadWorkerRestProcess;
import abs.ra.webservices.rest.RetrofitClient;
import abs.ra.webservices.soap.DownloadWorkerSoapProcess;
import abs.ra.webservices.soap.ErrorCodesEnum;
import abs.ra.webservices.soap.MarkRoutesAsExportedWebService;

import android.content.Context;

import retrofit2.Call;

/**
 * The Class DownloadWorkerProcess centralizes some WebService call methods
 * (Rest or Soap), so the same call can be made from different places without
 * duplicating the SOAP and REST code.
 */
public class DownloadWorkerProcess  {
	
	private static String TAG = DownloadWorkerProcess.class.getName();
	
	private DownloadWorkerProcess () {
		
	}
	
	/**
	 * Picks the transport with Utils.isRestWebservice(). The REST path gets no AsyncTaskManager,
	 * so only the SOAP path needs a non-null one.
	 */
	public static void callDownloadTransactionsWebService (Context context, AsyncTaskManager asyncTaskManager) {
		if (Utils.isRestWebservice()) {
			DownloadWorkerRestProcess.callDownloadTransactionsWebService(context);
		} else { 
			DownloadWorkerSoapProcess.callDownloadTransactionsWebService(context, asyncTaskManager);
		}
	}
	
    /**
     * Runs after a download reply. On an OK code it marks the newly downloaded routes as exported,
     * then refreshes the routes screen when the context is a RoutesActivity. On any error code it
     * does nothing further.
     */
    public static void onSuccessfullyResponse(MobileDeviceDataDTO result, Context context, AsyncTaskManager asyncTaskManager) {
        if (!DownloadWorkerProcess.hasResponseErrors(context, result)) {
			RaLog.d(TAG, "callUploadAndDownloadAllDataWebService - onTaskCompleteSuccess");
			
			//now if the latest routes downloaded has some elements , call the MarkAsExport routes
			if (MobileDeviceDataDTO.getLatestRoutesDownloaded()!=null && MobileDeviceDataDTO.getLatestRoutesDownloaded().size()>0) {
				callMarkRoutesAsExportedDataWebService(context, asyncTaskManager);
			}
			//refresh the routes list and sync status when called from the RoutesActivity
			if (context instanceof RoutesActivity) {
				RoutesActivity routesActivity = ((RoutesActivity)context);
				routesActivity.refreshData();
				routesActivity.refreshSyncStatus();
			}
		}
    }
	
	/**
	 * Checks for response errors.
	 *
	 * @param mobileDeviceDataDTO the result
	 * @return true, if successful
	 */
	private static boolean hasResponseErrors(Context context, MobileDeviceDataDTO mobileDeviceDataDTO) {
		// A null DTO counts as "no errors" and falls through to false. A missing error code counts
		// as an error.
		if (mobileDeviceDataDTO!=null) {
			String resultStatus = mobileDeviceDataDTO.getErrorCode();
			RaLog.d(TAG, "callUploadAndDownloadAllDataWebService - hasResponseErrors" + resultStatus);
			
			// The order matters. OK is tested first, then the generic codes, and only then the
			// route-specific no-data code. The no-data code is not among the generic ones, so it
			// gets its own toast.
			if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(resultStatus)) {
				return false;
			} else if (ErrorCodes.checkAndShowGenericErrors(context,resultStatus)){
				return true;
					
			} else if (ErrorCodesEnum.CODE_ROUTE_STATUS_NODATAFOUND.getErrorCode().equals(resultStatus)){
				CustomToast.showLong(context, R.string.CODE_ROUTE_STATUS_NODATAFOUND);
				return true;
			}
			// An unknown, non-generic code is an error too, so the caller stops.
			return true;
		}
		return false;
	}
	
	/**
	 * Call mark routes as exported data webservice.
	 */
	private static void callMarkRoutesAsExportedDataWebService(Context context, AsyncTaskManager asyncTaskManager) {
		RaLog.d(TAG, "callMarkRoutesAsExportedDataWebService");
		if (Utils.isRestWebservice() ) {
			callMarkRoutesAsExportedDataRestWebService(context);
		} else {
			callMarkRoutesAsExportedDataSoapWebService (context, asyncTaskManager);
		}
	}
	
	/**
	 * Call mark routes as exported data rest webservice.
	 */
    private static void callMarkRoutesAsExportedDataRestWebService(final Context context) {
        MarkRoutesAsExportedRequestDTO markRoutesAsExportedRequestDTO = new MarkRoutesAsExportedRequestDTO();
        markRoutesAsExportedRequestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(context));
        markRoutesAsExportedRequestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
        markRoutesAsExportedRequestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
        markRoutesAsExportedRequestDTO.setRoutesList(MobileDeviceDataDTO.getLatestRoutesDownloaded());
        Call<String> call = RetrofitClient.getApiRestService().markRoutesAsExportedToPDA(RouteAssistantApp.getWSPath(), markRoutesAsExportedRequestDTO);
        // The request carries plant code, device code and app version but no user credentials,
        // unlike the SOAP request. Nothing is done with the reply, so a failed export leaves the
        // routes unmarked without any notice here.
        call.enqueue(new AbsRetrofitCallback<String>(context, context.getString(R.string.msgMarkAsExported)) {
            @Override
            public void onSuccessResponse(String result) {
                //do nothing
            }
        });
    }

	/**
	 * Call mark routes as exported data soap webservice.
	 */
	private static void callMarkRoutesAsExportedDataSoapWebService (final Context context, AsyncTaskManager asyncTaskManager) {
		MarkRoutesAsExportedWebService markRoutesAsExportedWebService = new MarkRoutesAsExportedWebService(context);
        OnAsyncTaskCompleteListener<String> completeListener = new OnAsyncTaskCompleteListener<String>() {

            @Override public void onTaskCompleteSuccess(String result) {
                DownloadWorkerProcess.hasMarkRoutesAsExportedResponseErrors(context, result);

            }

            @Override public void onTaskFailed(Exception ex) {
                ErrorCodes.showConnectionErrorsOnTaskFail(ex);

            }
        };

        // Exceptions while building or queuing the SOAP request are only logged. The user sees
        // nothing and the routes stay unmarked.
        try {
            asyncTaskManager.executeTask(markRoutesAsExportedWebService, markRoutesAsExportedWebService.createRequest(RouteAssistantApp.retrieveApplicationVersion(context), RouteAssistantApp.getCurrentUserName(), RouteAssistantApp.getCurrentPassword(), RouteAssistantApp.getDevicePreferences().getPlantCode(), RouteAssistantApp.getDevicePreferences()
				.getPdaCode(), MobileDeviceDataDTO.getLatestRoutesDownloaded()), context.getResources
				().getString(R.string.msgMarkAsExported), completeListener);
        } catch (Exception ex) {
            RaLog.e(TAG, ex);
        }
	}
	
	/**
	 * Checks for mark routes as exported response errors.
	 * @param result the result
	 */
	private static boolean hasMarkRoutesAsExportedResponseErrors(Context context, String result) {
		// Null or empty replies count as no error. The boolean result is ignored by the listener
		// above, so only the toast side effect of checkAndShowGenericErrors matters.
		if(result!=null && !result.equals("")){
			if (result.equals(ErrorCodesEnum.CODE_OK.getErrorCode())){
				//Nothing to do
				return false;
			}else {
				if (ErrorCodes.checkAndShowGenericErrors(context, result)) {
					return true;
				}
			} 
		}
		return false;
	}

}
