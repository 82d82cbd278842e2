package abs.ra.db;

import static abs.ra.db.DatabaseHelper.unchecked;

import abs.ra.dao.InventoryLineDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SafetyDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerAccountabilityDTO;
import abs.ra.webservices.ErrorCodes;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * RouteDTO's DAO; its calls throw no checked exception.
 */
public class RouteDBManager extends BaseDaoImpl<RouteDTO, Long>
{
    /**
     * The rows of a route, each before the rows it references.
     */
    private static final Class<?>[] ROUTE_ROWS = { TransactionDTO.class, WearerAccountabilityDTO.class, InventoryLineDTO.class, StopDTO.class, SafetyDTO.class };

    public RouteDBManager(ConnectionSource connectionSource, Class<RouteDTO> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<RouteDTO> getAllRoutesForMobileDeviceData(long mobileDeviceDataID)
    {
        return unchecked(() -> queryForEq(RouteDTO.COLUMN_NAME_MOBILE_DEVICEDATADTO_ID, mobileDeviceDataID));
    }

    /**
     * The stored route with the back office's id, or null.
     */
    public RouteDTO getRouteControlInDBWithOriginalID(long originalRouteID)
    {
        List<RouteDTO> routes = unchecked(() -> queryForEq(RouteDTO.COLUMN_NAME_ORIGINAL_ROUTE_ID, originalRouteID));
        return routes.isEmpty() ? null : routes.get(0);
    }

    /**
     * Deletes the route; withRows deletes its transactions, wearer rows, inventory lines, stops and
     * safety rows first, which the foreign keys keep otherwise.
     */
    public int delete(RouteDTO route, boolean withRows)
    {
        if (withRows)
        {
            for (Class<?> rowClass : ROUTE_ROWS)
            {
                unchecked(() -> {
                    DeleteBuilder<?, ?> deleteBuilder = DaoManager.createDao(getConnectionSource(), rowClass).deleteBuilder();
                    deleteBuilder.where().eq(StopDTO.COLUMN_ROUTE_ID, new SelectArg(route.getId()));
                    return deleteBuilder.delete();
                });
            }
        }
        return delete(route);
    }

    /**
     * A reply "OK:1201,1202" names routes already settled in the back office: they are deleted
     * here and "1201,1202" is returned. A plain OK gives "".
     */
    public String retrieveAndDeleteRouteControlAlreadySettled(String code)
    {
        if (!code.startsWith(ErrorCodes.CODE_OK + ":"))
        {
            return "";
        }
        String routeControlsSettled = code.substring(ErrorCodes.CODE_OK.length() + 1);
        for (String originalRouteID : routeControlsSettled.split(","))
        {
            RouteDTO route = getRouteControlInDBWithOriginalID(Long.parseLong(originalRouteID.trim()));
            if (route != null)
            {
                delete(route, true);
            }
        }
        return routeControlsSettled;
    }

    @Override
    public RouteDTO queryForId(Long id)
    {
        return unchecked(() -> super.queryForId(id));
    }

    @Override
    public int create(RouteDTO data)
    {
        return unchecked(() -> super.create(data));
    }

    @Override
    public int update(RouteDTO data)
    {
        return unchecked(() -> super.update(data));
    }

    @Override
    public int delete(RouteDTO data)
    {
        return unchecked(() -> super.delete(data));
    }

    @Override
    public void assignEmptyForeignCollection(RouteDTO parent, String fieldName)
    {
        unchecked(() -> {
            super.assignEmptyForeignCollection(parent, fieldName);
            return null;
        });
    }
}
