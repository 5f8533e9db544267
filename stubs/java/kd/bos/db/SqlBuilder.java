/*
 * Stand-in for the host platform's SQL builder: collects SQL text and its parameters.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    /**
     * Appends "field in (?,...)" with one parameter per value.
     */
    public SqlBuilder appendIn(String field, List<?> values) {
        sql.append(field).append(" in (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(")");
        params.addAll(values);
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
