/*
 * Pull request for a Data item, forwarded hop by hop toward the host holding it; every copy keeps
 * the first request's id, initiator and destination.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.core.Simulation;
import edu.evlabex.entities.Data;
import edu.evlabex.network.devices.Host;

public class PullDataRequestEvent extends PullRequestEvent {

    public PullDataRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp,
                                Host pullInitiatorHost, Host pullDestinationHost, Data data) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, pullInitiatorHost, pullDestinationHost, data);
    }

    private PullDataRequestEvent(PullDataRequestEvent pullDataRequestEvent, Host nextHop, double timestamp) {
        super(pullDataRequestEvent, nextHop, timestamp);
    }

    /**
     * Every instance is built from a Data, directly or by copying, so this cast holds.
     */
    @Override
    public Data getReferredContent() {
        return (Data) super.getReferredContent();
    }

    @Override
    public PullRequestEvent createEventForNextHop(Host nextHop, double txTime) {
        // The arrival time is the current time plus txTime, e.g. 10.0 + 0.5 = 10.5.
        return new PullDataRequestEvent(this, nextHop, Simulation.getInstance().getCurrentTime() + txTime);
    }
}
