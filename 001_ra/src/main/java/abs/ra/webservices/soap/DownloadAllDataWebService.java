package abs.ra.webservices.soap;

import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.RouteDownloadedDTO;
import abs.ra.db.DatabaseHelper;

import android.content.Context;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Downloads the device data and the routes allocated to this PDA, and stores them. The context
 * must be an Activity: the question whether to overwrite a stored route opens over it.
 */
public class DownloadAllDataWebService extends AbstractWebService<MobileDeviceDataDTO>
{
	public DownloadAllDataWebService(Context context)
	{
		super(context, "downloadAllData");
	}

	public SoapObject createRequest(String appVersion, String userName, String password, String plantCode, String pdaCode)
	{
		return newRequest(appVersion, userName, password, plantCode, pdaCode);
	}

	@Override
	protected MobileDeviceDataDTO parseResponse(Object response) throws Exception
	{
		SoapObject reply = (SoapObject) response;
		MobileDeviceDataDTO.setLatestRoutesDownloaded(new ArrayList<RouteDownloadedDTO>());
		MobileDeviceDataDTO mobileDeviceData = MobileDeviceDataDTO.getDTOFromSoap(reply);
		if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(mobileDeviceData.getErrorCode()))
		{
			mobileDeviceData.storeAsCurrentDevice();
			if (reply.hasProperty("RL"))
			{
				SoapObject routesSoap = (SoapObject) reply.getProperty("RL");
				for (int i = 0; i < routesSoap.getPropertyCount(); i++)
				{
					RouteDTO.getDTOFromSoap((SoapObject) routesSoap.getProperty(i), mobileDeviceData, context, this);
				}
			}
			DatabaseHelper.getInstance().getWearerInventoryDBMgr().postProcessUpdateLinkWearerInvAndInvLines();
		}
		return mobileDeviceData;
	}
}
