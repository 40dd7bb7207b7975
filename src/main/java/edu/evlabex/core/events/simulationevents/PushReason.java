/*
 * Enumerates the four reasons a push request can be tagged with.
 */
package edu.evlabex.core.events.simulationevents;

public enum PushReason {

    NORMAL_TRAFFIC,
    POPULARITY,
    SYSTEM_RELATED,
    APP_REQUEST
}
