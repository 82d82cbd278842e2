/*
 * REST request body that sends the downloaded routes under "RL", along with the device fields it
 * inherits from DownloadRequestDTO.
 */
package abs.ra.dao.rest;

import abs.ra.dao.RouteDownloadedDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarkRoutesAsExportedRequestDTO extends DownloadRequestDTO
{
    @SerializedName("RL")
    private List<RouteDownloadedDTO> routesList;

    public void setRoutesList(List<RouteDownloadedDTO> routesList)
    {
        this.routesList = routesList;
    }
}
