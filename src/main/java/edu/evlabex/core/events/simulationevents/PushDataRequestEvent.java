/*
 * Push of a Data item from the push initiator to the push destination, which is where its chunks
 * are finally delivered.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.Data;
import edu.evlabex.network.devices.Host;

public class PushDataRequestEvent extends PushRequestEvent {

    public PushDataRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp, Data data,
                                Host pushInitiatorHost, Host pushDestinationHost, PushReason pushReason) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, data, pushInitiatorHost, pushDestinationHost, pushReason);
    }
}
