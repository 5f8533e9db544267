/*
 * Stand-in for the sibling tax app's string helper.
 */
package kd.taxc.bdtaxr.common.util.string;

public class StringUtil {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
