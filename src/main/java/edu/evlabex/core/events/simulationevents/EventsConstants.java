/*
 * Holds one shared constant: application id 0, named for system events.
 */
package edu.evlabex.core.events.simulationevents;

public class EventsConstants {
    public static final int SYSTEM_APP_ID = 0;
}
