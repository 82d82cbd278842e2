package abs.ra.db;

import static abs.ra.db.DatabaseHelper.unchecked;

import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The DAO of the driver's transactions; its calls throw no checked exception.
 */
public class TransactionDBManager extends BaseDaoImpl<TransactionDTO, Long>
{
    public TransactionDBManager(ConnectionSource connectionSource, Class<TransactionDTO> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * The transactions not exported yet, of the route or, when it is null, of every route.
     */
    public List<TransactionDTO> getNotExportedTransactions(RouteDTO route)
    {
        return unchecked(() -> {
            Where<TransactionDTO, Long> where = queryBuilder().where().ne(TransactionDTO.COLUMN_SYNC_STATUS, new SelectArg(RouteDTO.SYNCSTATUS_EXPORTED));
            if (route != null)
            {
                where.and().eq(StopDTO.COLUMN_ROUTE_ID, new SelectArg(route.getId()));
            }
            return where.query();
        });
    }

    /**
     * Marks the uploaded transactions, their stops and routes as exported; transactions deleted
     * with a route already settled are skipped.
     */
    public void markAsExportedTransactionsAndStopsLinkedToRoute(List<TransactionDTO> transactions)
    {
        RuntimeExceptionDao<StopDTO, Long> stopDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(StopDTO.class);
        for (TransactionDTO transaction : transactions)
        {
            StopDTO stop = stopDao.queryForId(transaction.getStop().getId());
            if (stop == null)
            {
                continue; // deleted with a route already settled
            }
            transaction.setSyncStatus(RouteDTO.SYNCSTATUS_EXPORTED);
            unchecked(() -> update(transaction));
            stop.setSyncStatus(RouteDTO.SYNCSTATUS_EXPORTED);
            stopDao.update(stop);
            stopDao.updateRaw("update RouteDTO set syncStatus = ? where id = (select routeID from StopDTO where id = ?)", RouteDTO.SYNCSTATUS_EXPORTED, String.valueOf(stop.getId()));
        }
    }
}
