/*
 * Stand-in for the host platform's entity object: the values set on it by property name. Entity e
 * lives in table t_e and property p in column fp; "p_id" reads the value of p.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * The properties set so far, in the order they were set.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public Object get(String property) {
        if (!values.containsKey(property) && property.endsWith("_id")) {
            return values.get(property.substring(0, property.length() - 3));
        }
        return values.get(property);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public BigDecimal getBigDecimal(String property) {
        Object value = get(property);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }
}
