/*
 * Push request record for a File sent from an initiator host to a destination host; the chunk
 * count is taken as a long, and every field goes unchanged to PushRequest.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.File;
import edu.evlabex.network.devices.Host;

public class PushFileRequest extends PushRequest {


    public PushFileRequest(int requestId,
                           Host currentHost,
                           File pushedFile,
                           double requestTimestamp,
                           long totalChunks,
                           Host pushInitiatorHost,
                           Host pushDestinationHost) {
        super(requestId, currentHost, pushedFile, requestTimestamp, totalChunks, pushInitiatorHost, pushDestinationHost);
    }

    /**
     * Casts the inherited content back to File so callers need no cast.
     */
    @Override
    public File getReferredContent() {
        return (File) super.getReferredContent();
    }
}
