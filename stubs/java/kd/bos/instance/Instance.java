/*
 * Stand-in for the host platform's instance: app and cluster names are the system properties
 * instance.appName and instance.clusterName.
 */
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return System.getProperty("instance.appName", "itp");
    }

    public static String getClusterName() {
        return System.getProperty("instance.clusterName", "local");
    }
}
