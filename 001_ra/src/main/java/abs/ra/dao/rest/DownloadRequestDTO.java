package abs.ra.dao.rest;

import com.google.gson.annotations.SerializedName;

/**
 * What a REST request tells the back office of this device; the credentials go as HTTP Basic
 * authorization.
 */
public class DownloadRequestDTO
{
    @SerializedName("AV")
    private String appVersion;

    @SerializedName("PC")
    private String plantCode;

    @SerializedName("MDC")
    private String mobileDeviceCode;

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setPlantCode(String plantCode)
    {
        this.plantCode = plantCode;
    }

    public void setMobileDeviceCode(String mobileDeviceCode)
    {
        this.mobileDeviceCode = mobileDeviceCode;
    }
}
