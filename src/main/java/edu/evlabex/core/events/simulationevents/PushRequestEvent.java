/*
 * Request that sends content from the push initiator to the push destination. That destination is
 * what getContentDestinationHost reports, so ContentChunk.isThisDestinationHost matches push
 * chunks only at that host.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * A request to send content from the push initiator to the push destination.
 */
public abstract class PushRequestEvent extends RequestEvent {

    private final Host pushInitiatorHost;
    private final Host pushDestinationHost;
    /**
     * Stored as given and only returned; this class does not act on it.
     */
    private final PushReason pushReason;

    public PushRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp, Content referredContent,
                            Host pushInitiatorHost, Host pushDestinationHost, PushReason pushReason) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, referredContent);
        this.pushInitiatorHost = pushInitiatorHost;
        this.pushDestinationHost = pushDestinationHost;
        this.pushReason = pushReason;
    }

    public Host getPushInitiatorHost() {
        return pushInitiatorHost;
    }

    public Host getPushDestinationHost() {
        return pushDestinationHost;
    }

    public PushReason getPushReason() {
        return pushReason;
    }

    /**
     * Push chunks end at the push destination, while a pull's chunks end at its initiator.
     */
    @Override
    public Host getContentDestinationHost() {
        return pushDestinationHost;
    }
}
