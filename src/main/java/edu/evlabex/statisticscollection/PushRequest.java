/*
 * Records a push as seen by one host, adding the host that started it and the host it goes to. The
 * statistics code uses the destination to look up the destination's own record of the same request
 * id.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * Record of a push: the initiator sends content to the destination host.
 */
public abstract class PushRequest extends Request {

    private final Host pushInitiatorHost;
    private final Host pushDestinationHost;

    public PushRequest(int requestId, Host currentHost, Content pushedContent, double requestTimestamp,
                       long totalChunks, Host pushInitiatorHost, Host pushDestinationHost) {
        // Unlike the pull record, the chunk count comes before the two hosts in this constructor's
        // parameters.
        super(requestId, currentHost, pushedContent, requestTimestamp, totalChunks);
        this.pushInitiatorHost = pushInitiatorHost;
        this.pushDestinationHost = pushDestinationHost;
    }

    public Host getPushInitiatorHost() {
        return pushInitiatorHost;
    }

    public Host getPushDestinationHost() {
        return pushDestinationHost;
    }
}
