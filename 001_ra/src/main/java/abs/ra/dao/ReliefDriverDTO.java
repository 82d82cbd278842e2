package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A relief driver of the back office. RouteDTO's foreign key references its originalID.
 */
@DatabaseTable(tableName = "ReliefDriverDTO")
public class ReliefDriverDTO
{
    @DatabaseField(columnName = "originalID", id = true, dataType = DataType.LONG)
    private long originalID;
}
