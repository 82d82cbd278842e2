package abs.ra.dao;

import abs.ra.RouteAssistantApp;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.MobileDeviceDataDBManager;
import abs.ra.util.ABSCripto;
import abs.ra.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The device record: who last logged in on this device and the server it downloaded from. Filled
 * from the download reply, by Gson (REST) or from the SOAP attributes under the same keys.
 */
@DatabaseTable(tableName = "MobileDeviceDataDTO", daoClass = MobileDeviceDataDBManager.class)
public class MobileDeviceDataDTO
{
    /**
     * The routes stored by the latest download, which are to be marked as exported.
     */
    private static List<RouteDownloadedDTO> latestRoutesDownloaded;

    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(canBeNull = false)
    private String userName;

    @DatabaseField(canBeNull = false)
    private String password;

    @SerializedName("SUID")
    @DatabaseField(dataType = DataType.LONG)
    private long systemUserID;

    @SerializedName("SV")
    @DatabaseField
    private String serverVersion;

    /**
     * The reply's code; not stored.
     */
    @SerializedName("EC")
    private String errorCode;

    @SerializedName("CL")
    private List<ConfigurationDTO> configurationList;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<RouteDTO> routes;

    public static List<RouteDownloadedDTO> getLatestRoutesDownloaded()
    {
        return latestRoutesDownloaded;
    }

    public static void setLatestRoutesDownloaded(List<RouteDownloadedDTO> routesDownloaded)
    {
        latestRoutesDownloaded = routesDownloaded;
    }

    /**
     * The device data of a SOAP download reply, with its configuration; the routes are read
     * separately.
     */
    public static MobileDeviceDataDTO getDTOFromSoap(SoapObject soapObject)
    {
        MobileDeviceDataDTO mobileDeviceData = new MobileDeviceDataDTO();
        mobileDeviceData.errorCode = Utils.safelyParseStringAttr(soapObject, "EC");
        mobileDeviceData.systemUserID = Utils.safelyParseLongAttr(soapObject, "SUID");
        mobileDeviceData.serverVersion = Utils.safelyParseStringAttr(soapObject, "SV");
        mobileDeviceData.configurationList = new ArrayList<ConfigurationDTO>();
        if (soapObject.hasProperty("CL"))
        {
            SoapObject configurationSoap = (SoapObject) soapObject.getProperty("CL");
            for (int i = 0; i < configurationSoap.getPropertyCount(); i++)
            {
                SoapObject property = (SoapObject) configurationSoap.getProperty(i);
                mobileDeviceData.configurationList.add(new ConfigurationDTO(Utils.safelyParseStringAttr(property, "PN"), Utils.safelyParseStringAttr(property, "PV")));
            }
        }
        return mobileDeviceData;
    }

    /**
     * Stores this reply as the device record, reusing the one already stored, with the current
     * user name and password, and replaces the stored configuration with the reply's.
     */
    public void storeAsCurrentDevice() throws SQLException
    {
        MobileDeviceDataDBManager mobileDeviceDataDbManager = DatabaseHelper.getInstance().getMobileDeviceDataDbManager();
        MobileDeviceDataDTO storedMobileDeviceData = mobileDeviceDataDbManager.getMobileDeviceData();
        userName = RouteAssistantApp.getCurrentUserName();
        try
        {
            setPassword(RouteAssistantApp.getCurrentPassword());
        }
        catch (Exception e)
        {
            throw new SQLException("Failed to encrypt password", e);
        }
        if (storedMobileDeviceData == null)
        {
            mobileDeviceDataDbManager.create(this);
        }
        else
        {
            id = storedMobileDeviceData.getId();
            mobileDeviceDataDbManager.update(this);
        }
        RouteAssistantApp.setCurrentMobileDeviceID(id);
        RouteAssistantApp.setCurrentSystemUserID(systemUserID);

        RuntimeExceptionDao<ConfigurationDTO, Long> configurationDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(ConfigurationDTO.class);
        configurationDao.delete(configurationDao.queryForAll());
        if (configurationList != null)
        {
            for (ConfigurationDTO configuration : configurationList)
            {
                configurationDao.create(configuration);
            }
        }
    }

    public long getId()
    {
        return id;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Keeps only the digest of the password.
     */
    public void setPassword(String password) throws Exception
    {
        this.password = ABSCripto.encryptPassword(password);
    }

    public long getSystemUserID()
    {
        return systemUserID;
    }

    public String getAbssoluteVersion()
    {
        return serverVersion;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
