/*
 * Stand-in for the host platform's database route. Every route names the same database here.
 */
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
