/*
 * Stores a delivery route as an ORMLite row and imports routes from the server, either from a SOAP
 * response or from a list already parsed from a REST response. Both import paths look up each
 * incoming route by its original route ID. If a stored route matches, they show a yes/no dialog
 * and pause the calling background task until it is resumed, then read the answer from a static
 * flag. They delete the old row if the answer is yes, then insert the new route and its stops,
 * safety entries and wearer accountability entries. The task, the answer and the matched row live
 * in static fields that are cleared after every route, so only one import should run at a time.
 */
package abs.ra.dao;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.activity.RoutesActivity;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.RouteDBManager;
import abs.ra.fragment.QuestionYesNoDialog;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Rows go through RouteDBManager as the DAO. The short SerializedName keys on the fields are the
 * same attribute names that getDTOFromSoap reads from SOAP, so one set of short names serves both
 * the REST and the SOAP import.
 */
@DatabaseTable(tableName = "RouteDTO" , daoClass = RouteDBManager.class)
public class RouteDTO implements Serializable
{

    private static final String TAG = RouteDTO.class.getName();

    /**
     * These route status codes are kept in routeStatus. getRouteStatusDescription turns each one
     * into localized text, and any other value gives an empty string.
     */
    public static final int ROUTESTATUS_NOTSTARTED  = 0;
    public static final int ROUTESTATUS_INPROGRESS  = 1;
    public static final int ROUTESTATUS_COMPLETED   = 2;

    /**
     * These sync status codes are kept as strings, not ints. Both import paths store every new
     * route with SYNCSTATUS_NOT_EXPORTED, "0".
     */
    public static final String SYNCSTATUS_READY_FOR__EXPORT            = "1";
    public static final String SYNCSTATUS_NOT_EXPORTED                 = "0";
    public static final String SYNCSTATUS_EXPORTED                     = "2";


    /**
     * These column names are shared by the field annotations below. The routeCode annotation
     * writes its name out literally with the same value as COLUMN_NAME_ROUTE_CODE.
     */
    public static final String COLUMN_ROUTE_ID                      = "id";
    public static final String COLUMN_NAME_MOBILE_DEVICEDATADTO_ID  = "mobildeDeviceDataDTOID";
    public static final String COLUMN_NAME_RELIEF_DRIVER_ID         = "reliefDriverID";
    public static final String COLUMN_NAME_DRIVING_DATE             = "drivingDate";
    public static final String COLUMN_NAME_ROUTE_STATUS             = "routeStatus";
    public static final String COLUMN_NAME_ROUTE_CODE               = "routeCode";
    public static final String COLUMN_NAME_ORIGINAL_ROUTE_ID        = "originalRouteID";
    public static final String COLUMN_NAME_ORIGINAL_DRIVING_DATE    = "originalDrivingDate";
    public static final String COLUMN_NAME_PAYMENT_COLLECTION_CONF  = "paymentCollectionConf";
    public static final String COLUMN_LAST_UPLOAD_TIMESTAMP         = "lastUploadTimeStamp";


    public static final int SINGLE_ENTRY            = 0;
    public static final int CONFIRMATION_OF_ENTRY   = 1;
    public static final int DOUBLE_ENTRY            = 2;

    /**
     * This holds the background task that the duplicate-route dialog pauses. Both import paths set
     * it before the lookup and clear it in their finally blocks. Because it is static, a second
     * import running at the same time would overwrite it.
     */
    public static AbstractProgressableAsyncTask sourceTask = null;
    /**
     * This holds the stored row that matched the incoming original route ID, so the delete after
     * the dialog acts on that exact row. resetExistingRouteParams sets it back to null.
     */
    static RouteDTO routeDtoWhichExistsAlreadyInDB = null;

    /**
     * This is a three-state answer to the overwrite question. It is read only after the paused
     * task resumes: true deletes the old row and inserts the new one, false skips the incoming
     * route, and null lets the insert go ahead without deleting anything.
     */
    public static Boolean isUserAgreedOverwriteExistingRoute = null;

    /**
     * The database generates this key. The no-argument constructor sets -1 to mark an object that
     * has not been stored yet.
     */
    @DatabaseField(columnName = COLUMN_ROUTE_ID, generatedId = true, canBeNull= false, dataType = DataType.LONG)
    private long id;

    /**
     * This is a nullable foreign key. Its column definition points at ReliefDriverDTO(originalID)
     * rather than at an id column.
     */
    @DatabaseField(columnName = COLUMN_NAME_RELIEF_DRIVER_ID, canBeNull = true, foreign = true, columnDefinition = "long references ReliefDriverDTO(originalID)")
    private ReliefDriverDTO reliefDriver;

    /**
     * This foreign key is required. Its column definition declares cascade on delete, so removing
     * the owning MobileDeviceDataDTO row is declared to remove its routes too.
     */
    @DatabaseField(columnName = COLUMN_NAME_MOBILE_DEVICEDATADTO_ID, canBeNull = false, foreign = true, columnDefinition = "long references MobileDeviceDataDTO(id) on delete cascade")
    private MobileDeviceDataDTO mobileDeviceData;

    /**
     * The route number is the first part of the duplicate-route message shown by both import
     * paths.
     */
    @SerializedName("RN")
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false)
    private int routeNumber ;

    @SerializedName("RC")
    @DatabaseField(dataType = DataType.STRING, width = 2, columnName = "routeCode", canBeNull = true)
    private String routeCode ;

    @SerializedName("RD")
    @DatabaseField(dataType = DataType.STRING, width = 30, canBeNull = false)
    private String routeDescription;

    /**
     * This has no short key and getDTOFromSoap never sets it. A route imported from SOAP is
     * therefore stored with 0, which is ROUTESTATUS_NOTSTARTED.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false)
    private int routeStatus;

    /**
     * This is nullable in the schema, but every import sets it to "0" before create.
     */
    @DatabaseField(dataType = DataType.STRING, width = 30, canBeNull = true)
    private String syncStatus;

    /**
     * This is the server-side identity of the route. Both import paths use it as the key for
     * finding duplicates, and they record it in MobileDeviceDataDTO's latest-downloaded list after
     * each insert.
     */
    @SerializedName("ORID")
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_NAME_ORIGINAL_ROUTE_ID, canBeNull = true)
    private long originalRouteID;

    /**
     * This is a long that ABSDateUtils.fromLongToLocalDate turns into a date for the
     * duplicate-route message.
     */
    @SerializedName("DD")
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_NAME_DRIVING_DATE, canBeNull = false)
    private long drivingDate;

    @SerializedName("RDD")
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_NAME_ORIGINAL_DRIVING_DATE, canBeNull = false)
    private long originalDrivingDate;

    @SerializedName("PCC")
    @DatabaseField(dataType = DataType.INTEGER, columnName = COLUMN_NAME_PAYMENT_COLLECTION_CONF, canBeNull = false)
    private int paymentCollectionConf;

    @SerializedName("RMNO")
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false)
    private int routeManNumber ;

    @SerializedName("RMN")
    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String routeManName;

    @SerializedName("TC")
    @DatabaseField(dataType = DataType.STRING, width = 12, canBeNull = false)
    private String truckCode;

    @SerializedName("TD")
    @DatabaseField(dataType = DataType.STRING, width = 30,canBeNull = false)
    private String truckDescription;

    @SerializedName("PA")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double preBillAmount ;

    @SerializedName("TA")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double totalAdjustments ;

    @SerializedName("TU")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double totalUndelivered;

    @SerializedName("PAM")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double payThisAmount ;

    @SerializedName("TCA")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double totalCollections ;

    @SerializedName("VA")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = true)
    private double voucherAmount ;

    /**
     * The mileage fields default to 0. Only startMileage has a short key and is read on import.
     * endMileage is never set by either import path.
     */
    @SerializedName("SM")
    @DatabaseField(dataType = DataType.DOUBLE)
    private double startMileage = 0;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double endMileage = 0;

    @SerializedName("TS")
    @DatabaseField(dataType = DataType.INTEGER)
    private int totalStops = 0;

    @SerializedName("SS")
    @DatabaseField(dataType = DataType.INTEGER)
    private int settledStops = 0;

    @SerializedName("US")
    @DatabaseField(dataType = DataType.INTEGER)
    private int undeliverableStops = 0;

    /**
     * This stays -1 until something sets it, so -1 means no upload time has been recorded.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_LAST_UPLOAD_TIMESTAMP, canBeNull = true)
    private long lastUploadTimeStamp = -1;

    /**
     * The six expense amounts that follow are all required columns that default to 0.
     * getDTOFromSoap reads them from PR, TO, FU, RE, FO and LO.
     */
    @SerializedName("PR")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Parking = 0;

    @SerializedName("TO")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Tolls = 0;

    @SerializedName("FU")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Fuel = 0;

    @SerializedName("RE")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Repair = 0;

    @SerializedName("FO")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Food = 0;

    @SerializedName("LO")
    @DatabaseField(dataType = DataType.DOUBLE, canBeNull = false)
    private double Lodging = 0;

    /**
     * This has no DatabaseField, so it is not a column. It holds stops only in memory, as parsed
     * from the REST key STL.
     */
    @SerializedName("STL")
    private List<StopDTO> stopList;

    /**
     * This is ORMLite's lazy view of the stored stops that point at this route. The import paths
     * give it an empty collection right after create, under the name "stops".
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<StopDTO> stops;

    /**
     * Like stopList, these two lists are not columns. They carry REST-parsed children until the
     * save methods run.
     */
    @SerializedName("SFL")
    private List<SafetyDTO> safetyList;

    @SerializedName("WAL")
    private List<DeliveryDateDTO> wearerAccountabilityList;


    public RouteDTO(long id)
    {
        this.id = id;
    }

    /**
     * ORMLite needs this no-argument constructor to build rows. It marks the object as not stored
     * yet by passing -1 as the id.
     */
    public RouteDTO()
    {
       this(-1);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getPaymentCollectionConf()
    {
        return paymentCollectionConf;
    }

    public void setPaymentCollectionConf(int paymentCollectionConf)
    {
        this.paymentCollectionConf = paymentCollectionConf;
    }

    public MobileDeviceDataDTO getMobileDeviceData()
    {
        return mobileDeviceData;
    }

    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData)
    {
        this.mobileDeviceData = mobileDeviceData;
    }

    public long getOriginalRouteID()
    {
        return originalRouteID;
    }

    public void setOriginalRouteID(long originalRouteID)
    {
        this.originalRouteID = originalRouteID;
    }

    public int getRouteNumber()
    {
        return routeNumber;
    }

    public void setRouteNumber(int routeNumber)
    {
        this.routeNumber = routeNumber;
    }

    public String getRouteCode()
    {
        return routeCode;
    }

    public void setRouteCode(String routeCode)
    {
        this.routeCode = routeCode;
    }

    public String getRouteDescription()
    {
        return routeDescription;
    }

    public void setRouteDescription(String routeDescription)
    {
        this.routeDescription = routeDescription;
    }

    public int getRouteStatus()
    {
        return routeStatus;
    }

    public void setRouteStatus(int routeStatus)
    {
        this.routeStatus = routeStatus;
    }

    public String getSyncStatus()
    {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public long getDrivingDate()
    {
        return drivingDate;
    }

    public void setDrivingDate(long drivingDate)
    {
        this.drivingDate = drivingDate;
    }

    public int getRouteManNumber()
    {
        return routeManNumber;
    }

    public void setRouteManNumber(int routeManNumber)
    {
        this.routeManNumber = routeManNumber;
    }

    public String getRouteManName()
    {
        return routeManName;
    }

    public void setRouteManName(String routeManName)
    {
        this.routeManName = routeManName;
    }

    public String getTruckCode()
    {
        return truckCode;
    }

    public void setTruckCode(String truckCode)
    {
        this.truckCode = truckCode;
    }

    public String getTruckDescription()
    {
        return truckDescription;
    }

    public void setTruckDescription(String truckDescription)
    {
        this.truckDescription = truckDescription;
    }

    public double getPreBillAmount()
    {
        return preBillAmount;
    }

    public void setPreBillAmount(double preBillAmount)
    {
        this.preBillAmount = preBillAmount;
    }

    public double getTotalAdjustments()
    {
        return totalAdjustments;
    }

    public void setTotalAdjustments(double totalAdjustments)
    {
        this.totalAdjustments = totalAdjustments;
    }

    public double getTotalUndelivered()
    {
        return totalUndelivered;
    }

    public void setTotalUndelivered(double totalUndelivered)
    {
        this.totalUndelivered = totalUndelivered;
    }

    public double getPayThisAmount()
    {
        return payThisAmount;
    }

    public void setPayThisAmount(double payThisAmount)
    {
        this.payThisAmount = payThisAmount;
    }

    public double getTotalCollections()
    {
        return totalCollections;
    }

    public void setTotalCollections(double totalCollections)
    {
        this.totalCollections = totalCollections;
    }

    public double getVoucherAmount()
    {
        return voucherAmount;
    }

    public void setVoucherAmount(double voucherAmount)
    {
        this.voucherAmount = voucherAmount;
    }

    public double getStartMileage()
    {
        return startMileage;
    }

    public void setStartMileage(double startMileage)
    {
        this.startMileage = startMileage;
    }

    public int getTotalStops()
    {
        return totalStops;
    }

    public void setTotalStops(int totalStops)
    {
        this.totalStops = totalStops;
    }

    public int getSettledStops()
    {
        return settledStops;
    }

    public void setSettledStops(int settledStops)
    {
        this.settledStops = settledStops;
    }

    public int getUndeliverableStops()
    {
        return undeliverableStops;
    }

    public void setUndeliverableStops(int undeliverableStops)
    {
        this.undeliverableStops = undeliverableStops;
    }

    public ForeignCollection<StopDTO> getStops()
    {
        return stops;
    }

    public void setStops(ForeignCollection<StopDTO> stops)
    {
        this.stops = stops;
    }


    public double getParking()
    {
        return Parking;
    }

    public void setParking(double parking)
    {
        Parking = parking;
    }

    public double getTolls()
    {
        return Tolls;
    }

    public void setTolls(double tolls)
    {
        Tolls = tolls;
    }

    public double getFuel()
    {
        return Fuel;
    }

    public void setFuel(double fuel)
    {
        Fuel = fuel;
    }

    public double getRepair()
    {
        return Repair;
    }

    public void setRepair(double repair)
    {
        Repair = repair;
    }

    public double getFood()
    {
        return Food;
    }

    public void setFood(double food)
    {
        Food = food;
    }

    public double getLodging()
    {
        return Lodging;
    }

    public void setLodging(double lodging)
    {
        Lodging = lodging;
    }

    public ReliefDriverDTO getReliefDriver()
    {
        return reliefDriver;
    }

    public void setReliefDriver(ReliefDriverDTO reliefDriver)
    {
        this.reliefDriver = reliefDriver;
    }

    /**
     * Maps the status code to a localized label through the context's resources. For example, 1
     * gives routeStatusInProgress, and a value outside 0 to 2 gives "".
     */
    public String getRouteStatusDescription(Context context)
    {
        switch (routeStatus)
        {
            case ROUTESTATUS_COMPLETED:
                return context.getResources().getString(R.string.routeStatusCompleted);
            case ROUTESTATUS_INPROGRESS:
                return context.getResources().getString(R.string.routeStatusInProgress);
            case ROUTESTATUS_NOTSTARTED:
                return context.getResources().getString(R.string.routeStatusNotStarted);
            default:
                return "";
        }
    }

    public long getLastUploadTimeStamp()
    {
        return lastUploadTimeStamp;
    }

    public void setLastUploadTimeStamp(long lastUploadTimeStamp)
    {
        this.lastUploadTimeStamp = lastUploadTimeStamp;
    }

    public long getOriginalDrivingDate()
    {
        return originalDrivingDate;
    }

    public void setOriginalDrivingDate(long originalDrivingDate)
    {
        this.originalDrivingDate = originalDrivingDate;
    }

    public List<StopDTO> getStopList()
    {
        return stopList;
    }

    public void setStopList(List<StopDTO> stopList)
    {
        this.stopList = stopList;
    }

    public List<SafetyDTO> getSafetyList()
    {
        return safetyList;
    }

    public void setSafetyList(List<SafetyDTO> safetyList)
    {
        this.safetyList = safetyList;
    }

    public List<DeliveryDateDTO> getWearerAccountabilityList()
    {
        return wearerAccountabilityList;
    }

    public void setWearerAccountabilityList(List<DeliveryDateDTO> wearerAccountabilityList)
    {
        this.wearerAccountabilityList = wearerAccountabilityList;
    }


    /**
     * Builds a route from one SOAP route element, stores it, and parses its child lists, with each
     * child builder receiving the stored route. It returns the stored route. It returns null if
     * the user declined to overwrite or if an exception was thrown before create. Exceptions are
     * logged, not rethrown, so a failure while parsing a child list still returns the route that
     * was already created. When a duplicate is found, context must be an Activity, because its
     * FragmentManager shows the dialog. parentTask must be non-null, or the pause throws and the
     * route is skipped with null returned.
     */
    public static RouteDTO getDTOFromSoap(SoapObject soapObject, MobileDeviceDataDTO mobileDeviceDataDTO, Context context, AbstractProgressableAsyncTask parentTask) throws Exception
    {

        RouteDTO routeDTO = null;
        // The task is published in the static field so the duplicate branch can pause it. The
        // finally block clears it again.
        sourceTask = parentTask;
        // The original route ID is parsed first because it is the key for the duplicate lookup.
        long originalRouteID = Utils.safelyParseLongAttr(soapObject,"ORID");

        try
        {
            // A non-null result means this download repeats a route that is already stored.
            RouteDTO routeControlInDBWithOriginalId = DatabaseHelper.getInstance().getRouteDbMgr().getRouteControlInDBWithOriginalID(originalRouteID);
            if (routeControlInDBWithOriginalId != null)
            {
                // Route exists already
                // Get the route number and driving Date for the Question Yes/No fragment
                routeDtoWhichExistsAlreadyInDB = routeControlInDBWithOriginalId;
                final FragmentManager fm = ((Activity) context).getFragmentManager();
                QuestionYesNoDialog questionYesNoPopUp = new QuestionYesNoDialog();
                // Builds the text that names the route. For example, route number 12 with
                // description "North" gives "12 North, " followed by the short day name of its
                // driving date and that date formatted by device settings.
                String routeNumanddrivingDate = Integer.toString(routeControlInDBWithOriginalId.getRouteNumber())+ " " + routeControlInDBWithOriginalId.getRouteDescription() + ", " + ABSDateUtils.getDayNameShortOfWeek(ABSDateUtils.fromLongToLocalDate(routeControlInDBWithOriginalId.getDrivingDate()))+" "+ABSDateUtils.formatDateUsingDeviceSettings(context, ABSDateUtils.fromLongToLocalDate(routeControlInDBWithOriginalId.getDrivingDate()).atStartOfDay(), false);
                Bundle bundle = new Bundle();
                bundle.putString("PARAM_TITLE", context.getResources().getString(R.string.titleWarning));
                bundle.putString("PARAM_MESSAGE", context.getResources().getString(R.string.msgRoute) + " " + routeNumanddrivingDate + " " + context.getResources().getString(R.string.msgRouteAlreadyExists) + "\n \n" + context.getResources().getString(R.string.msgOverWriteRoute));
                questionYesNoPopUp.setArguments(bundle);
                questionYesNoPopUp.show(fm, "");
                // Only RoutesActivity is told that the dialog is showing. Other activities still
                // show it, but nothing records it.
                if (context instanceof RoutesActivity)
                {
                    ((RoutesActivity) context).setQuestionYesNoPopVisible(true);
                }

                // Block until the user has answered the dialog
                sourceTask.pause();
                // waitIfPaused blocks the calling thread, so this method has to run on the task's
                // worker thread. Run on the UI thread, it would block the thread that shows the
                // dialog.
                sourceTask.waitIfPaused();

                // Only an explicit true deletes the matched row. False and null both leave it in
                // place.
                if (isUserAgreedOverwriteExistingRoute != null)
                {
                    if( isUserAgreedOverwriteExistingRoute)
                    {
                        //Overwrite the existing route in the DB
                        DatabaseHelper.getInstance().getRouteDbMgr().delete(routeDtoWhichExistsAlreadyInDB, true);
                    }
                }
            }

            // The incoming route is inserted in three cases: when there was no duplicate (the flag
            // is still null), when the user answered yes (after the delete), or when no answer was
            // recorded (then the old row stays as well). Only false skips the route, and routeDTO
            // then stays null.
            if (isUserAgreedOverwriteExistingRoute == null || isUserAgreedOverwriteExistingRoute)
            {
                //Insert the route in the DB
                routeDTO = new RouteDTO();
                // Each value is copied from the SOAP attribute that has the same short key as the
                // field's SerializedName.
                routeDTO.setRouteNumber(Utils.safelyParseIntAttr(soapObject,"RN"));
                routeDTO.setRouteCode(Utils.safelyParseStringAttr(soapObject,"RC"));
                routeDTO.setRouteDescription(Utils.safelyParseStringAttr(soapObject,"RD"));
                routeDTO.setOriginalRouteID(originalRouteID);
                routeDTO.setDrivingDate(Utils.safelyParseLongAttr(soapObject,"DD"));
                routeDTO.setRouteManNumber(Utils.safelyParseIntAttr(soapObject,"RMNO"));
                routeDTO.setRouteManName(Utils.safelyParseStringAttr(soapObject,"RMN"));
                routeDTO.setTruckCode(Utils.safelyParseStringAttr(soapObject,"TC"));
                routeDTO.setTruckDescription(Utils.safelyParseStringAttr(soapObject,"TD"));
                routeDTO.setPreBillAmount(Utils.safelyParseDoubleAttr(soapObject,"PA"));
                routeDTO.setTotalAdjustments(Utils.safelyParseDoubleAttr(soapObject,"TA"));
                routeDTO.setTotalUndelivered(Utils.safelyParseDoubleAttr(soapObject,"TU"));
                routeDTO.setPayThisAmount(Utils.safelyParseDoubleAttr(soapObject,"PAM"));
                routeDTO.setTotalCollections(Utils.safelyParseDoubleAttr(soapObject,"TCA"));
                routeDTO.setVoucherAmount(Utils.safelyParseDoubleAttr(soapObject,"VA"));
                routeDTO.setStartMileage(Utils.safelyParseDoubleAttr(soapObject,"SM"));
                routeDTO.setTotalStops(Utils.safelyParseIntAttr(soapObject,"TS"));
                routeDTO.setSettledStops(Utils.safelyParseIntAttr(soapObject,"SS"));
                routeDTO.setUndeliverableStops(Utils.safelyParseIntAttr(soapObject,"US"));
                routeDTO.setParking(Utils.safelyParseDoubleAttr(soapObject,"PR"));
                routeDTO.setTolls(Utils.safelyParseDoubleAttr(soapObject,"TO"));
                routeDTO.setFuel(Utils.safelyParseDoubleAttr(soapObject,"FU"));
                routeDTO.setRepair(Utils.safelyParseDoubleAttr(soapObject,"RE"));
                routeDTO.setFood(Utils.safelyParseDoubleAttr(soapObject,"FO"));
                routeDTO.setLodging(Utils.safelyParseDoubleAttr(soapObject,"LO"));
                routeDTO.setOriginalDrivingDate(Utils.safelyParseLongAttr(soapObject, "RDD"));
                routeDTO.setPaymentCollectionConf(Utils.safelyParseIntAttr(soapObject,"PCC"));

                routeDTO.setSyncStatus(SYNCSTATUS_NOT_EXPORTED);
                routeDTO.setMobileDeviceData(mobileDeviceDataDTO);
                // Create runs before any child list is parsed, so the route already has its
                // generated id when the child builders receive it.
                DatabaseHelper.getInstance().getRouteDbMgr().create(routeDTO);
                // The latest-downloaded list is only added to when some other code has set it up,
                // as saveRouteList does, so a null list is skipped.
                if (MobileDeviceDataDTO.getLatestRoutesDownloaded() != null)
                {
                    MobileDeviceDataDTO.getLatestRoutesDownloaded().add(new RouteDownloadedDTO(routeDTO.getOriginalRouteID()));
                }
                // Gives the new route an empty "stops" collection. After create, that field would
                // otherwise stay null.
                DatabaseHelper.getInstance().getRouteDbMgr().assignEmptyForeignCollection(routeDTO, "stops");

                // Child elements that are not SoapObjects, such as plain values, are skipped. Each
                // element that is kept is turned into a stop and stored against routeDTO.
                if(soapObject.hasProperty("stopList"))
                {
                    RaLog.d(TAG, "   " + ABSDateUtils.getLocalDateTime() + ": Start saving stop list");
                    SoapObject stopsSoap = (SoapObject)soapObject.getProperty("stopList");
                    int stopCounters = stopsSoap.getPropertyCount();
                    for(int stopCounter = 0; stopCounter < stopCounters; stopCounter++ )
                    {
                        Object rawStopDTO = stopsSoap.getProperty(stopCounter);

                        if (rawStopDTO instanceof SoapObject)
                        {
                            StopDTO.getDTOFromSoap((SoapObject)rawStopDTO, routeDTO);
                        }
                    }
                    RaLog.d(TAG, "   " + ABSDateUtils.getLocalDateTime() + ": End saving stop list");
                }

                // Safety entries are handled the same way as stops, but without the timing log
                // lines.
                if(soapObject.hasProperty("safetyData"))
                {
                    SoapObject safetyListSoap = (SoapObject)soapObject.getProperty("safetyData");
                    int safetyListCounters = safetyListSoap.getPropertyCount();
                    for(int safetyCounters = 0; safetyCounters < safetyListCounters; safetyCounters++ )
                    {
                        Object rawSaftetyDTO = safetyListSoap.getProperty(safetyCounters);

                        if (rawSaftetyDTO instanceof SoapObject)
                        {
                            SafetyDTO.getDTOFromSoap((SoapObject)rawSaftetyDTO, routeDTO);
                        }
                    }
                }

                // The child list is read from the "ddList" property, and each of its elements goes
                // to WearerAccountabilityDTO's builder.
                if(soapObject.hasProperty("ddList"))
                {
                    RaLog.d(TAG, "   " + ABSDateUtils.getLocalDateTime() + ": Start saving wearerAccountability list");
                    SoapObject wearerAccountabilityListSoap = (SoapObject)soapObject.getProperty("ddList");
                    int wearerAccountabilityCounters = wearerAccountabilityListSoap.getPropertyCount();
                    for(int wearerAccountabilityCounter = 0; wearerAccountabilityCounter < wearerAccountabilityCounters; wearerAccountabilityCounter++ )
                    {
                        Object rawWearerAccountabilityDTO = wearerAccountabilityListSoap.getProperty(wearerAccountabilityCounter);

                        if (rawWearerAccountabilityDTO instanceof SoapObject)
                        {
                            WearerAccountabilityDTO.getDTOFromSoap((SoapObject)rawWearerAccountabilityDTO, routeDTO);
                        }
                    }
                    RaLog.d(TAG, "   " + ABSDateUtils.getLocalDateTime() + ": End saving wearerAccountability list");
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is swallowed here, so the caller only learns of a failure from a null
            // or partly stored route.
            RaLog.e(TAG, ex.getMessage(), ex);

        } finally {
            // Runs on every exit, including the decline path and exceptions, so the next route
            // starts with no task, no answer and no matched row.
            resetExistingRouteParams();
        }

        return routeDTO;
    }

    /**
     * Clears the three static fields that the duplicate-route dialog uses. Both import paths call
     * it after each route, so an answer given for one route never carries over to the next.
     */
    public static void resetExistingRouteParams()
    {
        sourceTask = null;
        isUserAgreedOverwriteExistingRoute = null;
        routeDtoWhichExistsAlreadyInDB = null;
    }

    /**
     * Stores every route in a REST download. The caller must have put its saving task in
     * sourceTask first, because that task is paused whenever a route is already stored. If
     * sourceTask is null, each duplicate route throws, is logged, and is skipped. Each route is
     * handled in its own try block, so one failing route does not stop the rest.
     */
    public static void saveRouteList(MobileDeviceRestDataDTO mobileDeviceRestDataDTO, Context context) throws SQLException
    {
        List<RouteDTO> routeList = mobileDeviceRestDataDTO.getRouteList();
        // A null or empty list returns without touching anything, including the latest-downloaded
        // list.
        if ( routeList != null && !routeList.isEmpty() )
        {
            RaLog.d(TAG, ABSDateUtils.getLocalDateTime() + ": Start saving route list");
            // Starts a new list of downloaded route IDs for this batch, which each insert below
            // adds to.
            MobileDeviceDataDTO.setLatestRoutesDownloaded(new ArrayList<RouteDownloadedDTO>());
            // Gives the device container an empty "routes" collection before any routes point at
            // it.
            DatabaseHelper.getInstance().getMobileDeviceDataDbManager().assignEmptyForeignCollection(mobileDeviceRestDataDTO, "routes");

            // The caller's saving task stands in sourceTask for every route, since the reset below
            // clears it after each one.
            AbstractProgressableAsyncTask savingTask = sourceTask;
            for (RouteDTO route : routeList)
            {
                try
                {
                    // Restores the task after the previous pass's reset cleared it.
                    sourceTask = savingTask;
                    // Looks for a stored route with the same original route ID, exactly as in the
                    // SOAP path.
                    RouteDTO routeControlInDBWithOriginalId = DatabaseHelper.getInstance().getRouteDbMgr().getRouteControlInDBWithOriginalID(route.getOriginalRouteID());
                    if (routeControlInDBWithOriginalId != null)
                    {
                        // Route exists already
                        // Get the route number and driving Date for the Question Yes/No fragment
                        routeDtoWhichExistsAlreadyInDB = routeControlInDBWithOriginalId;
                        final FragmentManager fm = ((Activity) context).getFragmentManager();
                        QuestionYesNoDialog questionYesNoPopUp = new QuestionYesNoDialog();
                        String routeNumanddrivingDate = Integer.toString(routeControlInDBWithOriginalId.getRouteNumber())+ " " + routeControlInDBWithOriginalId.getRouteDescription() + ", " + ABSDateUtils.getDayNameShortOfWeek(ABSDateUtils.fromLongToLocalDate(routeControlInDBWithOriginalId.getDrivingDate()))+" "+ABSDateUtils.formatDateUsingDeviceSettings(context, ABSDateUtils.fromLongToLocalDate(routeControlInDBWithOriginalId.getDrivingDate()).atStartOfDay(), false);
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_TITLE", context.getResources().getString(R.string.titleWarning));
                        bundle.putString("PARAM_MESSAGE", context.getResources().getString(R.string.msgRoute) + " " + routeNumanddrivingDate + " " + context.getResources().getString(R.string.msgRouteAlreadyExists) + "\n \n" + context.getResources().getString(R.string.msgOverWriteRoute));
                        questionYesNoPopUp.setArguments(bundle);
                        questionYesNoPopUp.show(fm, "");
                        if (context instanceof RoutesActivity)
                        {
                            ((RoutesActivity) context).setQuestionYesNoPopVisible(true);
                        }

                        // Block until the user has answered the dialog
                        sourceTask.pause();
                        sourceTask.waitIfPaused();

                        if (isUserAgreedOverwriteExistingRoute != null)
                        {
                            if( isUserAgreedOverwriteExistingRoute)
                            {
                                //Overwrite the existing route in the DB
                                DatabaseHelper.getInstance().getRouteDbMgr().delete(routeDtoWhichExistsAlreadyInDB, true);
                            }
                        }
                    }

                    // This uses the same decision as the SOAP path: insert unless the user
                    // answered false.
                    if (isUserAgreedOverwriteExistingRoute == null || isUserAgreedOverwriteExistingRoute)
                    {
                        //Insert the route in the DB
                        route.setSyncStatus(SYNCSTATUS_NOT_EXPORTED);
                        // The REST container is stored as the route's owning device data, so every
                        // route in the batch points at it.
                        route.setMobileDeviceData(mobileDeviceRestDataDTO);
                        // These three strings pass through Utils.safelyParseRestStringAttr before
                        // create, so the stored values are the helper's output, not the raw REST
                        // strings.
                        route.setTruckCode(Utils.safelyParseRestStringAttr(route.getTruckCode()));
                        route.setTruckDescription(Utils.safelyParseRestStringAttr(route.getTruckDescription()));
                        route.setRouteCode(Utils.safelyParseRestStringAttr(route.getRouteCode()));
                        // Create gives the route its generated id before its collection is
                        // assigned and its children are saved.
                        DatabaseHelper.getInstance().getRouteDbMgr().create(route);
                        if (MobileDeviceDataDTO.getLatestRoutesDownloaded() != null)
                        {
                            MobileDeviceDataDTO.getLatestRoutesDownloaded().add(new RouteDownloadedDTO(route.getOriginalRouteID()));
                        }
                        DatabaseHelper.getInstance().getRouteDbMgr().assignEmptyForeignCollection(route, "stops");

                        // Stops, safety entries and wearer accountability entries are saved only
                        // after the route row exists, and in this order.
                        StopDTO.saveStopList(route);
                        SafetyDTO.saveSafetyList(route);
                        WearerAccountabilityDTO.saveWearerAccountability(route);
                    }
                }
                catch (Exception ex)
                {
                    // Only this route is lost. The loop carries on with the next one after the
                    // finally block clears the static state.
                    RaLog.e(TAG, ex.getMessage(), ex);
                } finally {
                    resetExistingRouteParams();
                }
            }

            // This logs the end of the batch, reached whether or not any single route failed.
            RaLog.d(TAG, ABSDateUtils.getLocalDateTime()+": End saving route list");
        }
    }
}
