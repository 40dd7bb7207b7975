/*
 * Pull request record for a File requested by a user equipment from any host; every field goes
 * unchanged to PullRequest.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.File;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;

public class PullFileRequest extends PullRequest {


    public PullFileRequest(int requestId, Host currentHost, File referredContent, double requestTimestamp, UserEquipment requestingUserEquipment, Host fileLocationHost, int numOfChunks) {
        super(requestId, currentHost, referredContent, requestTimestamp, requestingUserEquipment, fileLocationHost, numOfChunks);
    }

    /**
     * Casts the inherited content back to File so callers need no cast.
     */
    @Override
    public File getReferredContent() {
        return (File) super.getReferredContent();
    }
}
