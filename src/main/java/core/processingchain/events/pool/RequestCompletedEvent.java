package core.processingchain.events.pool;

import core.processingchain.events.SolutionEvent;

import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.network.devices.Host;

/**
 * A request for a content item completed at a host. It carries the request's own timestamp, the
 * time that popularity windows count.
 */
public class RequestCompletedEvent extends SolutionEvent {

    public RequestCompletedEvent(int appId, Host host, RequestEvent originalRequestEvent) {
        // There is no outcome or metadata. The detecting host is the completing host, and the
        // content comes from the original request.
        super(appId, host, null, null, originalRequestEvent.getTimestamp(), originalRequestEvent.getReferredContent());
    }
}
