package core.control;

import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.network.devices.Host;

/**
 * A control message pushed between hosts of the solution, transmitted like any pushed data.
 */
public class PushMessageRequestEvent extends PushDataRequestEvent {

    public PushMessageRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp,
                                   MessageData messageData, Host pushInitiatorHost, Host pushDestinationHost) {
        // Every control message is tagged SYSTEM_RELATED. The event's origin and destination are
        // passed apart from the push initiator and destination, and they may differ.
        super(appId, eventOriginHost, eventDestinationHost, timestamp, messageData, pushInitiatorHost,
                pushDestinationHost, PushReason.SYSTEM_RELATED);
    }
}
