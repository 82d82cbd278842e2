package abs.ra.webservices.rest;

import abs.ra.webservices.ErrorCodes;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Shows a progress dialog with the message while the call runs. A reply goes to onSuccessResponse;
 * a connection failure or an HTTP error goes to ErrorCodes.
 */
public abstract class AbsRetrofitCallback<T> implements Callback<T>
{
	private final ProgressDialog progressDialog;

	public AbsRetrofitCallback(Context context, String message)
	{
		progressDialog = ProgressDialog.show(context, "", message);
	}

	public abstract void onSuccessResponse(T result);

	@Override
	public void onResponse(Call<T> call, Response<T> response)
	{
		progressDialog.dismiss();
		if (response.isSuccessful())
		{
			onSuccessResponse(response.body());
		}
		else
		{
			ErrorCodes.showConnectionErrorsOnTaskFail(new HttpException(response));
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t)
	{
		progressDialog.dismiss();
		ErrorCodes.showConnectionErrorsOnTaskFail(t);
	}
}
