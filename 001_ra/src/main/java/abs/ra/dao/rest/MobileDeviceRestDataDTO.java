package abs.ra.dao.rest;

import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.webservices.soap.ErrorCodesEnum;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.List;

/**
 * The REST download reply: the device data with its routes.
 */
public class MobileDeviceRestDataDTO extends MobileDeviceDataDTO
{
    @SerializedName("RL")
    private List<RouteDTO> routeList;

    public List<RouteDTO> getRouteList()
    {
        return routeList;
    }

    /**
     * On an OK reply stores the device record, its configuration and the routes. Returns the
     * reply.
     */
    public static MobileDeviceRestDataDTO storeDownloadInfo(MobileDeviceRestDataDTO mobileDeviceRestDataDTO, Context context) throws SQLException
    {
        if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(mobileDeviceRestDataDTO.getErrorCode()))
        {
            mobileDeviceRestDataDTO.storeAsCurrentDevice();
            RouteDTO.saveRouteList(mobileDeviceRestDataDTO, context);
        }
        return mobileDeviceRestDataDTO;
    }
}
