/*
 * Push request record for Data sent from an initiator host to a destination host; the chunk count
 * is taken as a long, and every field goes unchanged to PushRequest.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.Data;
import edu.evlabex.network.devices.Host;

public class PushDataRequest extends PushRequest{

    public PushDataRequest(int requestId,
                           Host currentHost,
                           Data pushedData,
                           double requestTimestamp,
                           long totalChunks,
                           Host pushInitiatorHost,
                           Host pushDestinationHost) {
        super(requestId, currentHost, pushedData, requestTimestamp, totalChunks, pushInitiatorHost, pushDestinationHost);
    }

    /**
     * Casts the inherited content back to Data so callers need no cast.
     */
    @Override
    public Data getReferredContent() {
        return (Data) super.getReferredContent();
    }

}
