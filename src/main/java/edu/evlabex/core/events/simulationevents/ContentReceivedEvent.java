package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * The last chunk of a request's content arrived at the destination host. It is handed to the solution
 * directly and never queued, since hosts do not process it.
 */
public class ContentReceivedEvent extends ObservableTestbedEvent {

    private final RequestEvent originalRequestEvent;

    /**
     * The app id is read from the original request, so originalRequestEvent must not be null.
     */
    public ContentReceivedEvent(Host eventOriginHost, Host eventDestinationHost, double timestamp, RequestEvent originalRequestEvent) {
        super(originalRequestEvent.getAppId(), eventOriginHost, eventDestinationHost, timestamp);
        this.originalRequestEvent = originalRequestEvent;
    }

    public RequestEvent getOriginalRequestEvent() {
        return originalRequestEvent;
    }

    /**
     * Delegates to the original request rather than holding its own copy.
     */
    public Content getReferredContent() {
        return originalRequestEvent.getReferredContent();
    }
}
