package edu.evlabex.core.events.simulationevents;

import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.UserEquipment;

import java.util.List;

/**
 * A UE moving from the source to the target base station, raised by the simulator (system app id).
 * Along the handover chain it carries the chunks the previous hop still held for the UE.
 */
public class HandoverEvent extends ObservableTestbedEvent {

    private final BaseStation sourceBS;
    private final BaseStation targetBS;
    private final UserEquipment movingUE;
    /**
     * Both lists are kept by reference. They hold the chunks queued at the previous hop and the
     * chunks still waiting there for an ack.
     */
    private final List<ContentChunk> pendingChunksInHost;
    private final List<ContentChunk> pendingAckChunksInHost;
    private final LocationFix locationFix;

    public HandoverEvent(Host eventOriginHost, Host eventDestinationHost, double timestamp, BaseStation sourceBS,
                         BaseStation targetBS, UserEquipment movingUE, List<ContentChunk> pendingChunksInHost,
                         List<ContentChunk> pendingAckChunksInHost, LocationFix locationFix) {
        // Raised by the simulator, so the app id is always the system one.
        super(EventsConstants.SYSTEM_APP_ID, eventOriginHost, eventDestinationHost, timestamp);
        this.sourceBS = sourceBS;
        this.targetBS = targetBS;
        this.movingUE = movingUE;
        this.pendingChunksInHost = pendingChunksInHost;
        this.pendingAckChunksInHost = pendingAckChunksInHost;
        this.locationFix = locationFix;
    }

    public BaseStation getSourceBS() {
        return sourceBS;
    }

    public BaseStation getTargetBS() {
        return targetBS;
    }

    public UserEquipment getMovingUE() {
        return movingUE;
    }

    public List<ContentChunk> getPendingChunksInHost() {
        return pendingChunksInHost;
    }

    public List<ContentChunk> getPendingAckChunksInHost() {
        return pendingAckChunksInHost;
    }

    public LocationFix getLocationFix() {
        return locationFix;
    }

    // Both base stations hang from the same edge server.
    public boolean isIntraHandover() {
        // Compares the parents by identity. Both base stations must be non-null, so moves into or
        // out of coverage have to be caught before this is called.
        return sourceBS.getParentUnit() == targetBS.getParentUnit();
    }
}
