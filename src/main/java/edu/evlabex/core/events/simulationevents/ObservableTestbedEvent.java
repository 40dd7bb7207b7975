package edu.evlabex.core.events.simulationevents;

import edu.evlabex.network.devices.Host;

/**
 * A testbed event tagged with the application it belongs to, so observers can filter events per
 * application.
 */
public abstract class ObservableTestbedEvent extends TestbedEvent {

    //The app id identifies the application that the event belongs to
    private final int appId;

    /**
     * The app id is fixed at construction; host and timestamp handling is left to TestbedEvent.
     */
    public ObservableTestbedEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp) {
        super(eventOriginHost, eventDestinationHost, timestamp);
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
