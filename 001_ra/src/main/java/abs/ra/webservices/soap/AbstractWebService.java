package abs.ra.webservices.soap;

import abs.ra.RouteAssistantApp;
import abs.ra.webservice.AbstractProgressableAsyncTask;
import abs.ra.webservice.OnAsyncTaskCompleteListener;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A SOAP call of the back office, run as a task: posts the request envelope to the host of the
 * device settings and reads the reply in the background, then hands the result or the failure to
 * the listener on the UI thread.
 */
public abstract class AbstractWebService<T> extends AbstractProgressableAsyncTask<SoapObject, T>
{
	static final String NAMESPACE = "http://ra.abs/";
	private static final int TIMEOUT = 30000;

	protected final Context context;
	private final String methodName;
	private OnAsyncTaskCompleteListener<T> listener;
	private Exception exception;

	protected AbstractWebService(Context context, String methodName)
	{
		this.context = context;
		this.methodName = methodName;
	}

	public Context getContext()
	{
		return context;
	}

	public void setOnTaskCompleteListener(OnAsyncTaskCompleteListener<T> listener)
	{
		this.listener = listener;
	}

	/**
	 * A request that tells the back office who asks: app version, credentials, plant and PDA.
	 */
	protected SoapObject newRequest(String appVersion, String userName, String password, String plantCode, String pdaCode)
	{
		return new SoapObject(NAMESPACE, methodName).addProperty("AV", appVersion).addProperty("UN", userName)
				.addProperty("PW", password).addProperty("PC", plantCode).addProperty("MDC", pdaCode);
	}

	/**
	 * Turns the reply into the task's result; runs in the background.
	 */
	protected abstract T parseResponse(Object response) throws Exception;

	@Override
	protected T doInBackground(SoapObject... request)
	{
		try
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request[0]);
			String url = "http://" + RouteAssistantApp.getDevicePreferences().getHostIP() + "/" + RouteAssistantApp.getWSPath() + "/soap";
			new HttpTransportSE(url, TIMEOUT).call(NAMESPACE + methodName, envelope);
			return parseResponse(envelope.getResponse());
		}
		catch (Exception e)
		{
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result)
	{
		if (exception != null)
		{
			listener.onTaskFailed(exception);
		}
		else
		{
			listener.onTaskCompleteSuccess(result);
		}
	}
}
