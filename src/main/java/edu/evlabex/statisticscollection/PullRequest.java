/*
 * Records a pull as seen by one host, adding to the base record the host that asked for the
 * content and the host where the content lives. The statistics code finds the initiator's own
 * record by comparing the requesting host with the current host.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * Record of a pull: the requesting host asks for content held at the content location host.
 */
public abstract class PullRequest extends Request {

    private final Host requestingHost;
    private final Host contentLocationHost;

    public PullRequest(int requestId, Host currentHost, Content referredContent, double requestTimestamp,
                       Host requestingHost, Host contentLocationHost, int numOfChunks) {
        // The int chunk count widens to the base class's long totalChunks.
        super(requestId, currentHost, referredContent, requestTimestamp, numOfChunks);
        this.requestingHost = requestingHost;
        this.contentLocationHost = contentLocationHost;
    }

    public Host getRequestingHost() {
        return requestingHost;
    }

    public Host getContentLocationHost() {
        return contentLocationHost;
    }
}
