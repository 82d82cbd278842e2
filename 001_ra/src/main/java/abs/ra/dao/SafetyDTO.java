/*
 * A route's safety check, stored in its own table with a foreign key to the route. SOAP entries
 * are parsed and stored at once by getDTOFromSoap. JSON entries are first parsed into the route's
 * safety list and later stored by saveSafetyList. Both paths end in the private save, which sets
 * the route and inserts a row.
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
 * A safety check of a route.
 */
@DatabaseTable(tableName = "SafetyDTO")
public class SafetyDTO
{
    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(columnName = StopDTO.COLUMN_ROUTE_ID, foreign = true, canBeNull = false, columnDefinition = "long references RouteDTO(id)")
    private RouteDTO route;

    @SerializedName("OSFID")
    @DatabaseField(dataType = DataType.LONG)
    private long originalSafetyID;

    @SerializedName("SDS")
    @DatabaseField
    private String description;

    /**
     * The route must already be stored, because its id becomes the foreign key of the inserted
     * row.
     */
    public static SafetyDTO getDTOFromSoap(SoapObject soapObject, RouteDTO route)
    {
        SafetyDTO safety = new SafetyDTO();
        safety.originalSafetyID = Utils.safelyParseLongAttr(soapObject, "OSFID");
        safety.description = Utils.safelyParseStringAttr(soapObject, "SDS");
        safety.save(route);
        return safety;
    }

    /**
     * Stores the JSON safety list of the route.
     */
    public static void saveSafetyList(RouteDTO route)
    {
        // A route whose reply had no safety list stores nothing.
        if (route.getSafetyList() != null)
        {
            for (SafetyDTO safety : route.getSafetyList())
            {
                safety.save(route);
            }
        }
    }

    private void save(RouteDTO route)
    {
        this.route = route;
        DatabaseHelper.getInstance().getRuntimeExceptionDao(SafetyDTO.class).create(this);
    }
}
