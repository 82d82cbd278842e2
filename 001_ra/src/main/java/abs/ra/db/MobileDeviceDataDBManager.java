/*
 * DAO for the device record. It overrides the ORMLite calls used on this record so they throw
 * RuntimeException instead of SQLException, and adds a lookup that returns the single stored
 * record.
 */
package abs.ra.db;

import static abs.ra.db.DatabaseHelper.unchecked;

import abs.ra.dao.MobileDeviceDataDTO;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The DAO of the device record; its calls throw no checked exception.
 */
public class MobileDeviceDataDBManager extends BaseDaoImpl<MobileDeviceDataDTO, Long>
{
    public MobileDeviceDataDBManager(ConnectionSource connectionSource, Class<MobileDeviceDataDTO> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * The stored device record, or null.
     */
    public MobileDeviceDataDTO getMobileDeviceData()
    {
        // Reads every row and returns the first one. An empty table gives null; with several rows,
        // which one comes first depends on SQLite's row order.
        List<MobileDeviceDataDTO> mobileDeviceData = unchecked(() -> queryForAll());
        return mobileDeviceData.isEmpty() ? null : mobileDeviceData.get(0);
    }

    @Override
    public MobileDeviceDataDTO queryForId(Long id)
    {
        return unchecked(() -> super.queryForId(id));
    }

    @Override
    public int create(MobileDeviceDataDTO data)
    {
        return unchecked(() -> super.create(data));
    }

    @Override
    public int update(MobileDeviceDataDTO data)
    {
        return unchecked(() -> super.update(data));
    }

    @Override
    public void assignEmptyForeignCollection(MobileDeviceDataDTO parent, String fieldName)
    {
        // assignEmptyForeignCollection returns void, so the lambda returns null to fit Callable.
        unchecked(() -> {
            super.assignEmptyForeignCollection(parent, fieldName);
            return null;
        });
    }
}
