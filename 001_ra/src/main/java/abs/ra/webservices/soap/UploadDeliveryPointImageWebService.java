/*
 * Builds an uploadDeliveryPointImage request with the caller's identity, the stop's original id as
 * OSID, and the picture as IMG, already Base64-encoded by the caller. The reply comes back as its
 * string form.
 */
package abs.ra.webservices.soap;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends the delivery point picture of one stop.
 */
public class UploadDeliveryPointImageWebService extends AbstractWebService<String>
{
	public UploadDeliveryPointImageWebService(Context context)
	{
		super(context, "uploadDeliveryPointImage");
	}

	public SoapObject createRequest(String appVersion, String userName, String password, String plantCode, String pdaCode, long originalStopID, String base64Image)
	{
		return newRequest(appVersion, userName, password, plantCode, pdaCode).addProperty("OSID", originalStopID).addProperty("IMG", base64Image);
	}

	@Override
	protected String parseResponse(Object response)
	{
		return String.valueOf(response);
	}
}
