package abs.ra.webservice;

import abs.ra.webservices.soap.AbstractWebService;

import android.app.ProgressDialog;

import org.ksoap2.serialization.SoapObject;

/**
 * Runs a SOAP web service task behind a progress dialog and hands its outcome to the listener.
 */
public class AsyncTaskManager
{
	public <T> void executeTask(AbstractWebService<T> task, SoapObject request, String message, final OnAsyncTaskCompleteListener<T> listener)
	{
		final ProgressDialog progressDialog = ProgressDialog.show(task.getContext(), "", message);
		task.setOnTaskCompleteListener(new OnAsyncTaskCompleteListener<T>()
		{
			public void onTaskCompleteSuccess(T result)
			{
				progressDialog.dismiss();
				listener.onTaskCompleteSuccess(result);
			}

			public void onTaskFailed(Exception e)
			{
				progressDialog.dismiss();
				listener.onTaskFailed(e);
			}
		});
		task.execute(request);
	}
}
