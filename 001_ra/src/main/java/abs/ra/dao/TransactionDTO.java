/*
 * A transaction the driver recorded at a stop, stored with foreign keys to its local stop and
 * route and with the back office ids of both. The transient fields are the local id, both foreign
 * keys and the sync status. Gson leaves these out by default, so the upload body holds only type,
 * amount, date and the two original ids under short keys. syncStatus begins as not exported and
 * changes only through setSyncStatus. TransactionDBManager is the table's DAO, and the screens
 * query it for pending transactions.
 */
package abs.ra.dao;

import abs.ra.db.TransactionDBManager;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What the driver recorded at a stop. It goes to the back office in the upload, under the original
 * ids of its stop and route.
 */
@DatabaseTable(tableName = "TransactionDTO", daoClass = TransactionDBManager.class)
public class TransactionDTO
{
    /**
     * Public so that queries can filter on the sync status column by name.
     */
    public static final String COLUMN_SYNC_STATUS = "syncStatus";

    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    private transient long id;

    @DatabaseField(columnName = StopDTO.COLUMN_ROUTE_ID, foreign = true, canBeNull = false, columnDefinition = "long references RouteDTO(id)")
    private transient RouteDTO route;

    @DatabaseField(columnName = "stopID", foreign = true, canBeNull = false, columnDefinition = "long references StopDTO(id)")
    private transient StopDTO stop;

    @SerializedName("TT")
    @DatabaseField(canBeNull = false)
    private String transactionType;

    @SerializedName("AM")
    @DatabaseField(dataType = DataType.DOUBLE)
    private double amount;

    @SerializedName("TD")
    @DatabaseField(dataType = DataType.LONG)
    private long transactionDate;

    /**
     * Sent as OSID, the same key StopDTO reads its original stop id from.
     */
    @SerializedName("OSID")
    @DatabaseField(dataType = DataType.LONG)
    private long originalStopID;

    /**
     * Sent as ORID, the same key RouteDownloadedDTO uses for a back office route id.
     */
    @SerializedName("ORID")
    @DatabaseField(dataType = DataType.LONG)
    private long originalRouteID;

    /**
     * Starts as not exported on every new transaction; the screens upload only transactions not
     * yet exported.
     */
    @DatabaseField(columnName = COLUMN_SYNC_STATUS)
    private transient String syncStatus = RouteDTO.SYNCSTATUS_NOT_EXPORTED;

    public StopDTO getStop()
    {
        return stop;
    }

    public String getTransactionType()
    {
        return transactionType;
    }

    public double getAmount()
    {
        return amount;
    }

    public long getTransactionDate()
    {
        return transactionDate;
    }

    public long getOriginalStopID()
    {
        return originalStopID;
    }

    public long getOriginalRouteID()
    {
        return originalRouteID;
    }

    public void setSyncStatus(String syncStatus)
    {
        this.syncStatus = syncStatus;
    }
}
