/*
 * Pull request record for Data that sits at a user equipment and is requested by any host; every
 * field goes unchanged to PullRequest.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.Data;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;

public class PullDataRequest extends PullRequest {

    public PullDataRequest(int requestId, Host currentHost, Data referredContent, double requestTimestamp, Host requestingHost, UserEquipment dataLocationHost, int numOfChunks) {
        super(requestId, currentHost, referredContent, requestTimestamp, requestingHost, dataLocationHost, numOfChunks);
    }

    /**
     * Casts the inherited content back to Data so callers need no cast.
     */
    @Override
    public Data getReferredContent() {
        return (Data) super.getReferredContent();
    }
}
