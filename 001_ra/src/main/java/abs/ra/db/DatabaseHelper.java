/*
 * Keeps one process-wide ORMLite helper over a SQLite file. It creates every table in TABLES order
 * on first open. On a version change it drops the tables in reverse order and creates them again,
 * so stored data is lost. init must run before getInstance, which returns null until then. The DAO
 * getters and unchecked turn ORMLite's checked SQLException into a RuntimeException, so callers
 * need no try blocks.
 */
package abs.ra.db;

import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.InventoryLineDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.ReliefDriverDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SafetyDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerAccountabilityDTO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.concurrent.Callable;

/**
 * The local database. SQLite's foreign keys are on, so rows can't point to a missing parent and
 * the cascades in the column definitions run.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String DATABASE_NAME = "routeassistant.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates every table and discards all
     * local data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Parents before the rows that reference them.
     */
    private static final Class<?>[] TABLES = { ReliefDriverDTO.class, MobileDeviceDataDTO.class, ConfigurationDTO.class,
            RouteDTO.class, StopDTO.class, InventoryLineDTO.class, SafetyDTO.class, WearerAccountabilityDTO.class, TransactionDTO.class };

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opens the database of this application, once.
     */
    public static synchronized void init(Context context)
    {
        // The helper stores the application context, never an activity, and is rebuilt only when
        // that context differs from the stored one.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
    }

    public static DatabaseHelper getInstance()
    {
        // Null until init has run.
        return instance;
    }

    /**
     * Runs an ORMLite call, with its SQLException as a RuntimeException, the way ORMLite's
     * RuntimeExceptionDao does.
     */
    public static <T> T unchecked(Callable<T> call)
    {
        try
        {
            return call.call();
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions are rethrown as they are, so they are not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        // onConfigure runs each time the database opens, before onCreate or onUpgrade, so every
        // connection enforces the constraint.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
    {
        for (Class<?> table : TABLES)
        {
            unchecked(() -> TableUtils.createTable(connectionSource, table));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // Drops referencing tables before their parents, so dropping a parent does not clash with
        // rows that still point to it. The true flag ignores errors such as a missing table.
        for (int i = TABLES.length - 1; i >= 0; i--)
        {
            Class<?> table = TABLES[i];
            unchecked(() -> TableUtils.dropTable(connectionSource, table, true));
        }
        // Recreates the schema in forward order once every table is gone.
        onCreate(db, connectionSource);
    }

    public RouteDBManager getRouteDbMgr()
    {
        return unchecked(() -> getDao(RouteDTO.class));
    }

    public MobileDeviceDataDBManager getMobileDeviceDataDbManager()
    {
        return unchecked(() -> getDao(MobileDeviceDataDTO.class));
    }

    public WearerInventoryDBMgr getWearerInventoryDBMgr()
    {
        // getDao returns the daoClass named in the entity's annotation; WearerAccountabilityDTO
        // names WearerInventoryDBMgr, which makes this cast hold.
        return unchecked(() -> getDao(WearerAccountabilityDTO.class));
    }

    public TransactionDBManager getTransactionDBManager()
    {
        return unchecked(() -> getDao(TransactionDTO.class));
    }
}
