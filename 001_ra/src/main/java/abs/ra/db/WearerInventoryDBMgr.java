package abs.ra.db;

import static abs.ra.db.DatabaseHelper.unchecked;

import abs.ra.dao.InventoryLineDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.WearerAccountabilityDTO;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DAO of the wearer accountability rows; its calls throw no checked exception.
 */
public class WearerInventoryDBMgr extends BaseDaoImpl<WearerAccountabilityDTO, Long>
{
    public WearerInventoryDBMgr(ConnectionSource connectionSource, Class<WearerAccountabilityDTO> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    @Override
    public int create(WearerAccountabilityDTO data)
    {
        return unchecked(() -> super.create(data));
    }

    /**
     * Links each wearer row not linked yet to the stored inventory line of its route that has the
     * original id it names. Runs once a download is saved, when every line is stored.
     */
    public void postProcessUpdateLinkWearerInvAndInvLines()
    {
        RuntimeExceptionDao<InventoryLineDTO, Long> inventoryLineDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(InventoryLineDTO.class);
        List<WearerAccountabilityDTO> wearers = unchecked(() -> queryBuilder().where().isNull(WearerAccountabilityDTO.COLUMN_INVENTORY_LINE_ID).query());
        for (WearerAccountabilityDTO wearer : wearers)
        {
            Map<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put(InventoryLineDTO.COLUMN_ORIGINAL_ID, wearer.getInventoryLineOriginalID());
            fieldValues.put(StopDTO.COLUMN_ROUTE_ID, wearer.getRoute().getId());
            List<InventoryLineDTO> inventoryLines = inventoryLineDao.queryForFieldValuesArgs(fieldValues);
            if (!inventoryLines.isEmpty())
            {
                wearer.setInventoryLine(inventoryLines.get(0));
                unchecked(() -> update(wearer));
            }
        }
    }
}
