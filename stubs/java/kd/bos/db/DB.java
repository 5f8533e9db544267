/*
 * Stand-in for the host platform's database access: plain JDBC on one H2 database (PostgreSQL
 * mode, lower-case names) whose URL is the system property itp.db.url. Every route is that
 * database. The first connection to a URL runs the host's schema and the module's schema.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {

    public static final String URL_PROPERTY = "itp.db.url";
    private static final String DEFAULT_URL = "jdbc:h2:mem:itp;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
    private static final String[] SCHEMAS = {"host-schema.sql", "itp-schema.sql"};

    private static Connection connection;
    private static String connectedUrl;

    private static synchronized Connection connection() throws SQLException {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        if (connection == null || !url.equals(connectedUrl)) {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection(url);
            connectedUrl = url;
            for (String schema : SCHEMAS) {
                try (Statement statement = connection.createStatement()) {
                    for (String ddl : readResource(schema).split(";")) {
                        if (!ddl.isBlank()) {
                            statement.execute(ddl);
                        }
                    }
                }
            }
        }
        return connection;
    }

    private static String readResource(String name) {
        try (InputStream in = DB.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("schema not found: " + name, e);
        }
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            } else if (value instanceof Character) {
                value = value.toString();
            }
            statement.setObject(i + 1, value);
        }
    }

    private static RuntimeException failure(String sql, SQLException e) {
        return new RuntimeException(e.getMessage() + " [" + sql + "]", e);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sqlBuilder) {
        return queryDataSet(algoKey, route, sqlBuilder.getSql(), sqlBuilder.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        // All rows are copied into memory and the JDBC statement is closed before the data set is
        // returned, so closing the data set does nothing here, whereas the host platform's data
        // set keeps its source open until it is closed.
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql); ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (SQLException e) {
            throw failure(sql, e);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static int execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement statement = prepare(sql)) {
            for (Object[] row : params) {
                bind(statement, row);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        try (ResultSet tables = connection().getMetaData().getTables(null, null, tableName.toLowerCase(), null)) {
            return tables.next();
        } catch (SQLException e) {
            throw failure(tableName, e);
        }
    }

    /**
     * Ids come from one database sequence, so they stay unique across runs on a file database.
     */
    public static long genLongId(String tableName) {
        return nextValue("stub_id_seq");
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(tableName);
        }
        return ids;
    }

    /**
     * The next value of the named sequence, which is created on first use.
     */
    public static long nextValue(String sequence) {
        execute(null, "create sequence if not exists " + sequence + " start with 1000000");
        try (DataSet dataSet = queryDataSet(null, null, "select next value for " + sequence + " as v")) {
            return dataSet.next().getLong("v");
        }
    }
}
