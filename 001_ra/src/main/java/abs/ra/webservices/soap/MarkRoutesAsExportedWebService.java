/*
 * Builds a markRoutesAsExportedToPDA request with the caller's identity and an RL list holding one
 * route element per downloaded route. Each element carries its original route id as an ORID
 * attribute. The reply comes back as its string form.
 */
package abs.ra.webservices.soap;

import abs.ra.dao.RouteDownloadedDTO;

import android.content.Context;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Tells the back office which routes this device has stored, so that they are not downloaded
 * again.
 */
public class MarkRoutesAsExportedWebService extends AbstractWebService<String>
{
	public MarkRoutesAsExportedWebService(Context context)
	{
		super(context, "markRoutesAsExportedToPDA");
	}

	public SoapObject createRequest(String appVersion, String userName, String password, String plantCode, String pdaCode, List<RouteDownloadedDTO> routesDownloaded)
	{
		// An empty list still sends an empty RL element.
		SoapObject routeList = new SoapObject(NAMESPACE, "RL");
		for (RouteDownloadedDTO routeDownloaded : routesDownloaded)
		{
			routeList.addProperty("route", new SoapObject(NAMESPACE, "route").addAttribute("ORID", routeDownloaded.getOriginalRouteID()));
		}
		return newRequest(appVersion, userName, password, plantCode, pdaCode).addProperty("RL", routeList);
	}

	@Override
	protected String parseResponse(Object response)
	{
		return String.valueOf(response);
	}
}
