/*
 * Stand-in for the host platform's entity loading: entity e is read from table t_e, property p
 * from column fp.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        // Each name becomes a column exactly as written, so a dotted name such as org.number turns
        // into column forg.number, whereas the host platform resolves such reference paths.
        String[] properties = selectProperties.split(",");
        List<String> columns = new ArrayList<>();
        for (String property : properties) {
            columns.add("f" + property.trim());
        }
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters) {
            conditions.add(filter.toSql(params));
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(",", columns))
                .append(" from t_").append(entityName);
        if (!conditions.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", conditions));
        }
        if (orderBy != null) {
            sql.append(" order by f").append(orderBy.trim());
        }
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet(entityName, DBRoute.of("taxc"), sql.toString(), params.toArray())) {
            for (Row row : dataSet) {
                DynamicObject object = new DynamicObject(entityName);
                for (String property : properties) {
                    object.set(property.trim(), row.get("f" + property.trim()));
                }
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
