/*
 * Push of a File from the push initiator to the push destination; each new push gets its own
 * request id.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.File;
import edu.evlabex.network.devices.Host;

public class PushFileRequestEvent extends PushRequestEvent {

    public PushFileRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp, File file,
                                Host pushInitiatorHost, Host pushDestinationHost, PushReason pushReason) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, file, pushInitiatorHost, pushDestinationHost, pushReason);
    }
}
