/*
 * Builds an uploadTransactions SOAP request from the current user's credentials, the device's
 * plant and PDA codes and the given transactions. It runs the request through the AsyncTaskManager
 * with uploadRoutesInfo as the progress message. The reply string goes to
 * UploadWorkerProcess.onSuccessfullyUpload together with the manager. A failure is shown over the
 * context, which must therefore be an Activity.
 */
package abs.ra.webservices.soap;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservice.OnAsyncTaskCompleteListener;
import abs.ra.webservices.ErrorCodes;
import abs.ra.webservices.UploadWorkerProcess;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Uploads the driver's transactions over SOAP.
 */
public class UploadWorkerSoapProcess
{
	private static final String TAG = UploadWorkerSoapProcess.class.getName();

	private UploadWorkerSoapProcess()
	{
	}

	public static void callUploadTransactionsWebService(final Context context, final AsyncTaskManager asyncTaskManager, final RouteDTO routeToUse,
			final List<TransactionDTO> transactionsByRoute, final boolean showToast, String uploadRoutesInfo)
	{
		UploadTransactionsWebService uploadWebService = new UploadTransactionsWebService(context);
		try
		{
			asyncTaskManager.executeTask(uploadWebService, uploadWebService.createRequest(RouteAssistantApp.retrieveApplicationVersion(context),
					RouteAssistantApp.getCurrentUserName(), RouteAssistantApp.getCurrentPassword(), RouteAssistantApp.getDevicePreferences().getPlantCode(),
					RouteAssistantApp.getDevicePreferences().getPdaCode(), transactionsByRoute), uploadRoutesInfo,
					new OnAsyncTaskCompleteListener<String>()
			{
				public void onTaskCompleteSuccess(String result)
				{
					// The autosync-in-progress flag is cleared on each of the three ways out:
					// success, task failure, and an exception while building or starting the task.
					// In each case it is cleared before the outcome is handled.
					RouteAssistantApp.setUploadWithAutosyncInProgress(false);
					UploadWorkerProcess.onSuccessfullyUpload(result, showToast, context, transactionsByRoute, routeToUse, asyncTaskManager);
				}

				public void onTaskFailed(Exception e)
				{
					RouteAssistantApp.setUploadWithAutosyncInProgress(false);
					ErrorCodes.showConnectionErrorsOnTaskFail((Activity) context, e);
				}
			});
		}
		catch (Exception e)
		{
			RouteAssistantApp.setUploadWithAutosyncInProgress(false);
			RaLog.e(TAG, e);
		}
	}
}
