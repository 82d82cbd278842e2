/*
 * Maps one wearer's accountability row for a delivery date to a table, and fills it either from a
 * SOAP delivery-date node or from the route's JSON list that Gson has already parsed. Both paths
 * end in save, which sets the route and date and inserts the row through the wearer DAO. The
 * inventory line stays null on insert and only its back office id is kept. WearerInventoryDBMgr
 * later reads that id through getInventoryLineOriginalID and getRoute, and sets the link with
 * setInventoryLine.
 */
package abs.ra.dao;

import abs.ra.db.DatabaseHelper;
import abs.ra.db.WearerInventoryDBMgr;
import abs.ra.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.ksoap2.serialization.SoapObject;

/**
 * What a wearer is accountable for on a delivery date. It names the original id of its inventory
 * line; the link to the stored line is made once the whole download is saved.
 */
@DatabaseTable(tableName = "WearerAccountabilityDTO", daoClass = WearerInventoryDBMgr.class)
public class WearerAccountabilityDTO
{
    /**
     * Name of the nullable link column; the DAO's link pass selects rows where this column is
     * null.
     */
    public static final String COLUMN_INVENTORY_LINE_ID = "inventoryLineID";

    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    private long id;

    /**
     * Uses the same column name as the stop's route column, so route deletes and the
     * inventory-line lookup filter by StopDTO.COLUMN_ROUTE_ID. It can't be null and references
     * RouteDTO, so the route must already be stored or the insert fails, since foreign keys are
     * on.
     */
    @DatabaseField(columnName = StopDTO.COLUMN_ROUTE_ID, foreign = true, canBeNull = false, columnDefinition = "long references RouteDTO(id)")
    private RouteDTO route;

    @DatabaseField(dataType = DataType.LONG)
    private long deliveryDate;

    @SerializedName("OWID")
    @DatabaseField(dataType = DataType.LONG)
    private long originalWearerID;

    @SerializedName("WN")
    @DatabaseField
    private String wearerName;

    @SerializedName("QTY")
    @DatabaseField(dataType = DataType.INTEGER)
    private int quantity;

    /**
     * Together with the route id, this selects the stored inventory line in WearerInventoryDBMgr.
     */
    @SerializedName("OILID")
    @DatabaseField(dataType = DataType.LONG)
    private long inventoryLineOriginalID;

    /**
     * Null when the row is created; unlike route, this column may stay null when no line matches.
     */
    @DatabaseField(columnName = COLUMN_INVENTORY_LINE_ID, foreign = true, columnDefinition = "long references InventoryLineDTO(id)")
    private InventoryLineDTO inventoryLine;

    /**
     * Stores the wearer rows of one delivery date of the SOAP list.
     */
    public static void getDTOFromSoap(SoapObject deliveryDateSoap, RouteDTO route)
    {
        // A missing or non-numeric DD attribute gives 0 and does not fail.
        long deliveryDate = Utils.safelyParseLongAttr(deliveryDateSoap, "DD");
        // A delivery date without a WL child stores no rows.
        if (deliveryDateSoap.hasProperty("WL"))
        {
            SoapObject wearersSoap = (SoapObject) deliveryDateSoap.getProperty("WL");
            for (int i = 0; i < wearersSoap.getPropertyCount(); i++)
            {
                SoapObject wearerSoap = (SoapObject) wearersSoap.getProperty(i);
                WearerAccountabilityDTO wearer = new WearerAccountabilityDTO();
                // Missing attributes give 0 or "" instead of throwing, so the row is still stored
                // with those defaults.
                wearer.originalWearerID = Utils.safelyParseLongAttr(wearerSoap, "OWID");
                wearer.wearerName = Utils.safelyParseStringAttr(wearerSoap, "WN");
                wearer.quantity = Utils.safelyParseIntAttr(wearerSoap, "QTY");
                wearer.inventoryLineOriginalID = Utils.safelyParseLongAttr(wearerSoap, "OILID");
                wearer.save(route, deliveryDate);
            }
        }
    }

    /**
     * Stores the JSON wearer accountability list of the route.
     */
    public static void saveWearerAccountability(RouteDTO route)
    {
        // A null list, or a null wearer list inside it, is skipped, so a route without
        // accountability data stores nothing.
        if (route.getWearerAccountabilityList() != null)
        {
            for (DeliveryDateDTO deliveryDate : route.getWearerAccountabilityList())
            {
                if (deliveryDate.getWearerList() != null)
                {
                    for (WearerAccountabilityDTO wearer : deliveryDate.getWearerList())
                    {
                        // Gson has already filled these objects through the SerializedName keys;
                        // only the route and date come from outside.
                        wearer.save(route, deliveryDate.getDeliveryDate());
                    }
                }
            }
        }
    }

    private void save(RouteDTO route, long deliveryDate)
    {
        this.route = route;
        this.deliveryDate = deliveryDate;
        // The DAO's create wraps any SQLException in a RuntimeException through
        // DatabaseHelper.unchecked, and ORMLite writes the generated id back into this object.
        DatabaseHelper.getInstance().getWearerInventoryDBMgr().create(this);
    }

    public RouteDTO getRoute()
    {
        return route;
    }

    public long getInventoryLineOriginalID()
    {
        return inventoryLineOriginalID;
    }

    public void setInventoryLine(InventoryLineDTO inventoryLine)
    {
        this.inventoryLine = inventoryLine;
    }
}
