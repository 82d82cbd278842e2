/*
 * One inventory line of a stop, read by Gson from a REST reply or by getDTOFromSoap from SOAP, and
 * written to its table by save once its stop and route are known. The row keeps the back office's
 * line id in originalID beside a local generated id, and holds foreign keys to both the stop and
 * the route.
 */
package abs.ra.dao;

import abs.ra.db.DatabaseHelper;
import abs.ra.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.ksoap2.serialization.SoapObject;

/**
 * An inventory line of a stop, under the back office's id, which the wearer rows name.
 */
@DatabaseTable(tableName = "InventoryLineDTO")
public class InventoryLineDTO
{
    public static final String COLUMN_ORIGINAL_ID = "originalID";

    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(columnName = "stopID", foreign = true, canBeNull = false, columnDefinition = "long references StopDTO(id)")
    private StopDTO stop;

    /**
     * Uses the same routeID column name as StopDTO.
     */
    @DatabaseField(columnName = StopDTO.COLUMN_ROUTE_ID, foreign = true, canBeNull = false, columnDefinition = "long references RouteDTO(id)")
    private RouteDTO route;

    @SerializedName("OILID")
    @DatabaseField(columnName = COLUMN_ORIGINAL_ID, dataType = DataType.LONG)
    private long originalID;

    @SerializedName("IC")
    @DatabaseField
    private String itemCode;

    @SerializedName("IDS")
    @DatabaseField
    private String description;

    @SerializedName("QTY")
    @DatabaseField(dataType = DataType.INTEGER)
    private int quantity;

    /**
     * Builds the line without storing it; StopDTO keeps it in inventoryLineList until the stop
     * itself is saved.
     */
    static InventoryLineDTO getDTOFromSoap(SoapObject soapObject)
    {
        InventoryLineDTO inventoryLine = new InventoryLineDTO();
        inventoryLine.originalID = Utils.safelyParseLongAttr(soapObject, "OILID");
        inventoryLine.itemCode = Utils.safelyParseStringAttr(soapObject, "IC");
        inventoryLine.description = Utils.safelyParseStringAttr(soapObject, "IDS");
        inventoryLine.quantity = Utils.safelyParseIntAttr(soapObject, "QTY");
        return inventoryLine;
    }

    /**
     * Must run after the stop is stored, so that the stop has its generated id for the foreign
     * key; StopDTO.save adds the stop to the route's collection before calling this.
     */
    void save(StopDTO stop, RouteDTO route)
    {
        this.stop = stop;
        this.route = route;
        DatabaseHelper.getInstance().getRuntimeExceptionDao(InventoryLineDTO.class).create(this);
    }
}
