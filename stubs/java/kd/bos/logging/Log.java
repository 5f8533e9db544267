/*
 * Stand-in for the host platform's log.
 */
package kd.bos.logging;

public interface Log {

    /**
     * The platform's Log also offers debug, warn and error; this stub has only info.
     */
    void info(String message);
}
