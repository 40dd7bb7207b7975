/*
 * An event with an origin and a destination host. It derives its transmission direction from the
 * host types at both ends, and when executed it hands itself to the destination host for
 * processing.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.TransmissionUtils;

public abstract class TestbedEvent extends SimulationEvent {

    protected final Host eventOriginHost;
    protected final Host eventDestinationHost;

    public TestbedEvent(Host eventOriginHost, Host eventDestinationHost, double timestamp) {
        super(timestamp);
        this.eventOriginHost = eventOriginHost;
        this.eventDestinationHost = eventDestinationHost;
    }

    public Host getEventOriginHost() {
        return eventOriginHost;
    }

    public Host getEventDestinationHost() {
        return eventDestinationHost;
    }

    // -1: upwards (towards the cloud), 1: downwards (towards the UEs), 0: same level
    public int getEventDirection() {
        Host originHost = getEventOriginHost();
        Host destinationHost = getEventDestinationHost();
        // Same level remains only when no case below matches. For example, an edge-server
        // destination keeps it when the origin is neither a base station nor a cloud unit.
        int result = TransmissionUtils.SAME_LEVEL_DIRECTION;

        if(destinationHost instanceof UserEquipment) {
            // For a UE destination, a null origin counts as upwards; for a cloud destination
            // below, a null origin gives downwards instead.
            result = (originHost==null? TransmissionUtils.UPWARDS_DIRECTION : TransmissionUtils.DOWNWARDS_DIRECTION);
        }
        if(destinationHost instanceof BaseStation) {
            // For example, UE to base station gives upwards; any other origin, null included,
            // gives downwards.
            result = (originHost instanceof UserEquipment? TransmissionUtils.UPWARDS_DIRECTION : TransmissionUtils.DOWNWARDS_DIRECTION);
        }
        if(destinationHost instanceof EdgeServer) {
            if(originHost instanceof BaseStation) {
                result = TransmissionUtils.UPWARDS_DIRECTION;
            } else if(originHost instanceof CloudUnit) {
                result = TransmissionUtils.DOWNWARDS_DIRECTION;
            }
        }
        if(destinationHost instanceof CloudUnit) {
            // Any non-null origin arriving at the cloud is upwards; a null origin gives downwards.
            result = (originHost!=null? TransmissionUtils.UPWARDS_DIRECTION : TransmissionUtils.DOWNWARDS_DIRECTION);
        }

        return result;
    }

    @Override
    public void execute() {
        // Dispatch goes to the destination host, so that host must be non-null when the event
        // runs.
        eventDestinationHost.processEvent(this);
    }
}
