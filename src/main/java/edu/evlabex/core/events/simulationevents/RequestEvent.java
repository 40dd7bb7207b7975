package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * A request for content. Every new request gets the next id; copies made for the next hop keep it,
 * so hosts can match chunks and records of one request.
 */
public abstract class RequestEvent extends ObservableTestbedEvent {

    /**
     * Shared by every request subclass, prefetches included. It starts at 0, so the first id is 1.
     */
    private static int requestsCounter;
    private final int requestId;
    private final Content referredContent;

    public RequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp, Content referredContent) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp);
        this.requestId = ++requestsCounter;
        this.referredContent = referredContent;
    }

    /**
     * Copy of the request sent on from the host that received it to the next hop.
     */
    protected RequestEvent(RequestEvent requestEvent, Host nextHop, double timestamp) {
        // The host that received the request becomes the sender. Along a chain A to B to C the
        // hops change but the id stays the same.
        super(requestEvent.getAppId(), requestEvent.getEventDestinationHost(), nextHop, timestamp);
        this.requestId = requestEvent.requestId;
        this.referredContent = requestEvent.referredContent;
    }

    public int getRequestId() {
        return requestId;
    }

    public Content getReferredContent() {
        return referredContent;
    }

    // The host the content chunks are finally delivered to.
    public abstract Host getContentDestinationHost();
}
