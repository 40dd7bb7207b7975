/*
 * Shared constants: watchdog rescheduling interval and immediate-processing marker.
 */
package core;

public class SolutionConstants {
    public static final double WATCHDOG_INTERVAL = 60.0;
    public static final int IMMEDIATE_PROCESSING = -1;
}
