/*
 * Test base that points DB at a new H2 in-memory database before every test, then offers helpers
 * to run SQL, read rows back as strings, count rows and run a registered upgrade step. All helpers
 * go through DB on the taxc route.
 */
package kd.taxc.itp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.taxc.itp.servicehelper.ServiceFactory;

/**
 * Gives each test a fresh in-memory database, with helpers to put rows in and read them back.
 */
public abstract class DbTestSupport {

    /**
     * Static, so database names never repeat within one JVM, even when tests run in parallel.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    @BeforeEach
    void freshDatabase() {
        // The counter gives each test its own database name, test1, test2 and so on; H2 runs in
        // PostgreSQL mode with identifiers folded to lower case.
        System.setProperty(DB.URL_PROPERTY, "jdbc:h2:mem:test" + DATABASES.incrementAndGet()
                + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE");
    }

    protected static void sql(String... statements) {
        for (String statement : statements) {
            // Statements run one by one in the order given, so a later insert can rely on an
            // earlier one.
            DB.execute(DBRoute.of("taxc"), statement);
        }
    }

    /**
     * Each row of the query as "col=value,col=value" in the order of the select list.
     */
    protected static List<String> rows(String query, String... columns) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the data set even when reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("test", DBRoute.of("taxc"), query)) {
            for (Row row : dataSet) {
                List<String> values = new ArrayList<>();
                for (String column : columns) {
                    // A null value prints as "col=null"; a whole row reads like
                    // "fid=1,fdraftid=1".
                    values.add(column + "=" + row.getString(column));
                }
                rows.add(String.join(",", values));
            }
        }
        return rows;
    }

    protected static long count(String table) {
        try (DataSet dataSet = DB.queryDataSet("test", DBRoute.of("taxc"), "select count(*) as n from " + table)) {
            // count(*) always yields exactly one row, so next() reads it without a hasNext check.
            return dataSet.next().getLong("n");
        }
    }

    /**
     * Runs the upgrade step that ServiceFactory registers under the name, as the host does, and
     * returns its result as the host reads it.
     */
    protected static Map<?, ?> upgrade(String serviceName) {
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService(serviceName);
        // The call's arguments are fixed; the result goes to JSON and back, so tests see plain
        // maps keyed by field name, such as get("log").
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(
                service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql")), Map.class);
    }
}
