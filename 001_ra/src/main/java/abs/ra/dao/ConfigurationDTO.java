/*
 * One name/value row of the configuration table. Gson fills it from the PN and PV keys of a REST
 * reply, while MobileDeviceDataDTO builds it from SOAP with the two-argument constructor and
 * stores it.
 */
package abs.ra.dao;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A configuration property downloaded with the device data.
 */
@DatabaseTable(tableName = "ConfigurationDTO")
public class ConfigurationDTO
{
    /**
     * Column that RouteAssistantApp.getConfigurationObject filters on.
     */
    public static final String COLUMN_PROPERTY_NAME = "propertyName";

    @DatabaseField(generatedId = true)
    private long id;

    @SerializedName("PN")
    @DatabaseField(columnName = COLUMN_PROPERTY_NAME, canBeNull = false)
    private String propertyName;

    @SerializedName("PV")
    @DatabaseField
    private String propertyValue;

    ConfigurationDTO()
    {
    }

    ConfigurationDTO(String propertyName, String propertyValue)
    {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyValue()
    {
        return propertyValue;
    }
}
