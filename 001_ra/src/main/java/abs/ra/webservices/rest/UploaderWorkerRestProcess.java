/*
 * Builds an upload request with the app version, the plant and PDA codes and the given
 * transactions, and posts it through Retrofit with uploadRoutesInfo as the progress message. Both
 * onResponse and onFailure clear the autosync-in-progress flag before the base class handles the
 * outcome. The flag is therefore cleared after a successful reply, an HTTP error and a failed
 * connection alike.
 */
package abs.ra.webservices.rest;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.rest.UploadRequestDTO;
import abs.ra.webservices.UploadWorkerProcess;

import android.content.Context;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads the driver's transactions over REST.
 */
public class UploaderWorkerRestProcess
{
	private UploaderWorkerRestProcess()
	{
	}

	public static void callUploadTransactionsWebService(final Context context, final RouteDTO routeToUse, final List<TransactionDTO> transactionsByRoute,
			final boolean showToast, String uploadRoutesInfo)
	{
		UploadRequestDTO requestDTO = new UploadRequestDTO();
		requestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(context));
		requestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
		requestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
		requestDTO.setTransactionList(transactionsByRoute);
		RetrofitClient.getApiRestService().uploadTransactions(RouteAssistantApp.getWSPath(), requestDTO)
				.enqueue(new AbsRetrofitCallback<String>(context, uploadRoutesInfo)
		{
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				RouteAssistantApp.setUploadWithAutosyncInProgress(false);
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				RouteAssistantApp.setUploadWithAutosyncInProgress(false);
				super.onFailure(call, t);
			}

			@Override
			public void onSuccessResponse(String result)
			{
				// The reply string goes to the same handler the SOAP upload uses, with a null task
				// manager because no AsyncTaskManager runs this call.
				UploadWorkerProcess.onSuccessfullyUpload(result, showToast, context, transactionsByRoute, routeToUse, null);
			}
		});
	}
}
