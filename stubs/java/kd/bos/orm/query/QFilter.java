/*
 * Stand-in for the host platform's query filter: one condition on an entity property.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    /**
     * The condition as SQL on column "f" + property; its values are added to params.
     */
    public String toSql(List<Object> params) {
        if ("in".equalsIgnoreCase(compare)) {
            Collection<?> values = (Collection<?>) value;
            params.addAll(values);
            return values.isEmpty() ? "1=0" : "f" + property + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        params.add(value);
        return "f" + property + " " + compare + " ?";
    }
}
