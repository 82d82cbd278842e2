/*
 * Builds a downloadAllData SOAP request with the app version, the current user name and password
 * and the device's plant and PDA codes. It runs the request through the AsyncTaskManager with the
 * downloading message. The parsed and stored reply goes to
 * DownloadWorkerProcess.onSuccessfullyResponse together with the manager. A failure is shown over
 * the context, which must therefore be an Activity.
 */
package abs.ra.webservices.soap;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservice.OnAsyncTaskCompleteListener;
import abs.ra.webservices.DownloadWorkerProcess;
import abs.ra.webservices.ErrorCodes;

import android.app.Activity;
import android.content.Context;

/**
 * Downloads the routes allocated to this device over SOAP.
 */
public class DownloadWorkerSoapProcess
{
	private static final String TAG = DownloadWorkerSoapProcess.class.getName();

	private DownloadWorkerSoapProcess()
	{
	}

	public static void callDownloadTransactionsWebService(final Context context, final AsyncTaskManager asyncTaskManager)
	{
		DownloadAllDataWebService downloadAllDataWebService = new DownloadAllDataWebService(context);
		try
		{
			asyncTaskManager.executeTask(downloadAllDataWebService, downloadAllDataWebService.createRequest(RouteAssistantApp.retrieveApplicationVersion(context),
					RouteAssistantApp.getCurrentUserName(), RouteAssistantApp.getCurrentPassword(), RouteAssistantApp.getDevicePreferences().getPlantCode(),
					RouteAssistantApp.getDevicePreferences().getPdaCode()), context.getString(R.string.msgDownloadingData),
					new OnAsyncTaskCompleteListener<MobileDeviceDataDTO>()
			{
				public void onTaskCompleteSuccess(MobileDeviceDataDTO result)
				{
					DownloadWorkerProcess.onSuccessfullyResponse(result, context, asyncTaskManager);
				}

				public void onTaskFailed(Exception e)
				{
					ErrorCodes.showConnectionErrorsOnTaskFail((Activity) context, e);
				}
			});
		}
		catch (Exception e)
		{
			// An exception while building the request or starting the task is only logged, and the
			// listener is not called.
			RaLog.e(TAG, e);
		}
	}
}
