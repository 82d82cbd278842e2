/*
 * Immutable holder of one back office route id, serialized under ORID for the request that marks
 * downloaded routes as exported.
 */
package abs.ra.dao;

import com.google.gson.annotations.SerializedName;

/**
 * One route of the mark-as-exported request.
 */
public class RouteDownloadedDTO
{
    @SerializedName("ORID")
    private final long originalRouteID;

    public RouteDownloadedDTO(long originalRouteID)
    {
        this.originalRouteID = originalRouteID;
    }

    public long getOriginalRouteID()
    {
        return originalRouteID;
    }
}
