package abs.ra.dao.rest;

import com.google.gson.annotations.SerializedName;

/**
 * One delivery point picture: the stop's original id and the picture in base64.
 */
public class DeliveryPointImageRequestDTO extends DownloadRequestDTO
{
    @SerializedName("OSID")
    private long originalStopID;

    @SerializedName("IMG")
    private String image;

    public void setOriginalStopID(long originalStopID)
    {
        this.originalStopID = originalStopID;
    }

    public void setImage(String image)
    {
        this.image = image;
    }
}
