package abs.ra;

import android.content.SharedPreferences;

/**
 * The device settings saved on the settings screen: where the back office is, which plant and PDA
 * this device is, and whether it talks REST or SOAP.
 */
public class DevicePreferences
{
	private static final String KEY_HOST_IP = "hostIP";
	private static final String KEY_PLANT_CODE = "plantCode";
	private static final String KEY_PDA_CODE = "pdaCode";
	private static final String KEY_REST_WEBSERVICE = "restWebservice";

	private final String hostIP;
	private final String plantCode;
	private final String pdaCode;
	private final boolean restWebservice;

	public DevicePreferences(String hostIP, String plantCode, String pdaCode, boolean restWebservice)
	{
		this.hostIP = hostIP;
		this.plantCode = plantCode;
		this.pdaCode = pdaCode;
		this.restWebservice = restWebservice;
	}

	/**
	 * Null until the settings have been saved once.
	 */
	static DevicePreferences load(SharedPreferences preferences)
	{
		if (!preferences.contains(KEY_HOST_IP))
		{
			return null;
		}
		return new DevicePreferences(preferences.getString(KEY_HOST_IP, ""), preferences.getString(KEY_PLANT_CODE, ""),
				preferences.getString(KEY_PDA_CODE, ""), preferences.getBoolean(KEY_REST_WEBSERVICE, false));
	}

	void save(SharedPreferences preferences)
	{
		preferences.edit().putString(KEY_HOST_IP, hostIP).putString(KEY_PLANT_CODE, plantCode)
				.putString(KEY_PDA_CODE, pdaCode).putBoolean(KEY_REST_WEBSERVICE, restWebservice).commit();
	}

	public String getHostIP()
	{
		return hostIP;
	}

	public String getPlantCode()
	{
		return plantCode;
	}

	public String getPdaCode()
	{
		return pdaCode;
	}

	public boolean isRestWebservice()
	{
		return restWebservice;
	}
}
