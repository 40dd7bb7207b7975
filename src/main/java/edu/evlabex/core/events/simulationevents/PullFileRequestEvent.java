/*
 * Pull request for a File, forwarded hop by hop toward the host holding it; the file's chunks flow
 * back to the pull initiator.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.core.Simulation;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.Host;

public class PullFileRequestEvent extends PullRequestEvent {

    public PullFileRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp,
                                Host pullInitiatorHost, Host pullDestinationHost, File file) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, pullInitiatorHost, pullDestinationHost, file);
    }

    /**
     * Copy for the next hop: same request id and file, sent from this event's destination.
     */
    private PullFileRequestEvent(PullFileRequestEvent pullFileRequestEvent, Host nextHop, double timestamp) {
        super(pullFileRequestEvent, nextHop, timestamp);
    }

    @Override
    public PullRequestEvent createEventForNextHop(Host nextHop, double txTime) {
        // The timestamp is absolute: current simulation time plus txTime.
        return new PullFileRequestEvent(this, nextHop, Simulation.getInstance().getCurrentTime() + txTime);
    }
}
