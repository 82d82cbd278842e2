/*
 * Calls testConnection with a bare request that carries none of the identity properties newRequest
 * adds, and returns the reply as a string.
 */
package abs.ra.webservices.soap;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class TestConnectionWebService extends AbstractWebService<String>
{
	public TestConnectionWebService(Context context)
	{
		super(context, "testConnection");
	}

	public SoapObject createRequest()
	{
		return new SoapObject(NAMESPACE, "testConnection");
	}

	@Override
	protected String parseResponse(Object response)
	{
		return String.valueOf(response);
	}
}
