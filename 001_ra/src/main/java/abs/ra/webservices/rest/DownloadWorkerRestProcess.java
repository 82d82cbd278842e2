/*
 * Builds a download request from the app version and the device's plant and PDA codes, and posts
 * it through Retrofit with the downloading message shown. Only a successful reply starts
 * SavingDownloadedData, because AbsRetrofitCallback shows HTTP and connection errors instead. That
 * task stores the reply in the background inside one database transaction. It then hands the
 * result to DownloadWorkerProcess.onSuccessfullyResponse, the same handler the SOAP download
 * calls, here with no task manager.
 */
package abs.ra.webservices.rest;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.rest.DownloadRequestDTO;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.webservice.AbstractProgressableAsyncTask;
import abs.ra.webservices.DownloadWorkerProcess;
import abs.ra.webservices.soap.ErrorCodesEnum;

import android.app.ProgressDialog;
import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;

/**
 * Downloads the routes allocated to this device over REST and saves them as the login does.
 */
public class DownloadWorkerRestProcess
{
	private static final String TAG = DownloadWorkerRestProcess.class.getName();

	private DownloadWorkerRestProcess()
	{
	}

	public static void callDownloadTransactionsWebService(final Context context)
	{
		// The user name and password are not put in the body, because RetrofitClient adds them to
		// every request as a Basic Authorization header.
		DownloadRequestDTO requestDTO = new DownloadRequestDTO();
		requestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(context));
		requestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
		requestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
		RetrofitClient.getApiRestService().downloadAllData(RouteAssistantApp.getWSPath(), requestDTO)
				.enqueue(new AbsRetrofitCallback<MobileDeviceRestDataDTO>(context, context.getString(R.string.msgDownloadingData))
		{
			@Override
			public void onSuccessResponse(MobileDeviceRestDataDTO result)
			{
				new SavingDownloadedData(context).execute(result);
			}
		});
	}

	/**
	 * Saves the reply in one database transaction. It stands in RouteDTO.sourceTask, so that it
	 * can wait for the answer to the question whether to overwrite a stored route.
	 */
	private static class SavingDownloadedData extends AbstractProgressableAsyncTask<MobileDeviceRestDataDTO, MobileDeviceRestDataDTO>
	{
		private final Context context;
		private ProgressDialog progressDialog;

		SavingDownloadedData(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.msgSavingData));
		}

		@Override
		protected MobileDeviceRestDataDTO doInBackground(MobileDeviceRestDataDTO... mbd)
		{
			// Set before the save starts, so that RouteDTO can reach this task while
			// storeDownloadInfo runs.
			RouteDTO.sourceTask = this;
			try
			{
				return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
					MobileDeviceRestDataDTO saved = MobileDeviceRestDataDTO.storeDownloadInfo(mbd[0], context);
					// The wearer inventory links are post-processed only when the stored reply
					// carries the OK code. A reply with any other code is still returned unchanged
					// for onPostExecute.
					if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(saved.getErrorCode()))
					{
						DatabaseHelper.getInstance().getWearerInventoryDBMgr().postProcessUpdateLinkWearerInvAndInvLines();
					}
					return saved;
				});
			}
			catch (SQLException e)
			{
				RaLog.e(TAG, e);
				// TransactionManager rolls the transaction back on this exception. The null result
				// still reaches onPostExecute, which passes it on.
				return null;
			}
		}

		@Override
		protected void onPostExecute(MobileDeviceRestDataDTO result)
		{
			progressDialog.dismiss();
			DownloadWorkerProcess.onSuccessfullyResponse(result, context, null);
		}
	}
}
