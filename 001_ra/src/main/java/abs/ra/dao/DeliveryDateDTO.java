package abs.ra.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An item of a route's JSON wearer accountability list: one delivery date with its wearer rows.
 */
public class DeliveryDateDTO
{
    @SerializedName("DD")
    private long deliveryDate;

    @SerializedName("WL")
    private List<WearerAccountabilityDTO> wearerList;

    public long getDeliveryDate()
    {
        return deliveryDate;
    }

    public List<WearerAccountabilityDTO> getWearerList()
    {
        return wearerList;
    }
}
