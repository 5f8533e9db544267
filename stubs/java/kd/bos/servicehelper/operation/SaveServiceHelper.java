/*
 * Stand-in for the host platform's save operation: inserts each new object into table t_e with
 * the properties set on it, giving it an id when it has none.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            String table = "t_" + object.getEntityName();
            if (object.getLong("id") == 0L) {
                object.set("id", DB.genLongId(table));
            }
            List<String> columns = new ArrayList<>();
            for (String property : object.getValues().keySet()) {
                columns.add("f" + property);
            }
            // This always inserts a new row, whereas the platform's save updates an object that is
            // already in the database.
            DB.execute(DBRoute.of("taxc"), "insert into " + table + " (" + String.join(",", columns) + ") values ("
                    + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", object.getValues().values().toArray());
        }
        return dataEntities;
    }
}
