/*
 * A stop of a route, built either by Gson from a JSON reply, with its inventory lines in
 * inventoryLineList, or by getDTOFromSoap from a SOAP element. Both paths end in the private save.
 * It stores the stop through the route's stops collection, then stores each line with this stop
 * and the route as foreign keys. syncStatus starts as not exported.
 */
package abs.ra.dao;

import abs.ra.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A stop of a route, with the inventory lines delivered there.
 */
@DatabaseTable(tableName = "StopDTO")
public class StopDTO
{
    /**
     * Also used as the route column name by InventoryLineDTO, SafetyDTO and TransactionDTO.
     */
    public static final String COLUMN_ROUTE_ID = "routeID";

    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(columnName = COLUMN_ROUTE_ID, foreign = true, canBeNull = false, columnDefinition = "long references RouteDTO(id)")
    private RouteDTO route;

    @SerializedName("OSID")
    @DatabaseField(dataType = DataType.LONG)
    private long originalStopID;

    @SerializedName("SN")
    @DatabaseField(dataType = DataType.INTEGER)
    private int stopNumber;

    @SerializedName("CN")
    @DatabaseField
    private String customerName;

    @SerializedName("AD")
    @DatabaseField
    private String address;

    @DatabaseField
    private String syncStatus = RouteDTO.SYNCSTATUS_NOT_EXPORTED;

    /**
     * Not a database column; the lines live only here until save stores them.
     */
    @SerializedName("ILL")
    private List<InventoryLineDTO> inventoryLineList;

    public static StopDTO getDTOFromSoap(SoapObject soapObject, RouteDTO route)
    {
        StopDTO stop = new StopDTO();
        stop.originalStopID = Utils.safelyParseLongAttr(soapObject, "OSID");
        stop.stopNumber = Utils.safelyParseIntAttr(soapObject, "SN");
        stop.customerName = Utils.safelyParseStringAttr(soapObject, "CN");
        stop.address = Utils.safelyParseStringAttr(soapObject, "AD");
        // Empty rather than null when the SOAP element has no ILL child.
        stop.inventoryLineList = new ArrayList<InventoryLineDTO>();
        if (soapObject.hasProperty("ILL"))
        {
            SoapObject inventoryLinesSoap = (SoapObject) soapObject.getProperty("ILL");
            for (int i = 0; i < inventoryLinesSoap.getPropertyCount(); i++)
            {
                stop.inventoryLineList.add(InventoryLineDTO.getDTOFromSoap((SoapObject) inventoryLinesSoap.getProperty(i)));
            }
        }
        // Stored at once, so the route must already have its id.
        stop.save(route);
        return stop;
    }

    /**
     * Stores the JSON stop list of the route.
     */
    public static void saveStopList(RouteDTO route)
    {
        if (route.getStopList() != null)
        {
            for (StopDTO stop : route.getStopList())
            {
                stop.save(route);
            }
        }
    }

    /**
     * Adds the stop to the route's stops collection, which stores it, then its inventory lines.
     */
    private void save(RouteDTO route)
    {
        // Adding to the ORMLite foreign collection inserts the row and fills in id. The lines need
        // that id for their stop foreign key, so this has to come first.
        route.getStops().add(this);
        if (inventoryLineList != null)
        {
            for (InventoryLineDTO inventoryLine : inventoryLineList)
            {
                inventoryLine.save(this, route);
            }
        }
    }

    public long getId()
    {
        return id;
    }

    public long getOriginalStopID()
    {
        return originalStopID;
    }

    public void setSyncStatus(String syncStatus)
    {
        this.syncStatus = syncStatus;
    }
}
