package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.UserEquipment;

import java.util.List;

/**
 * The SimpleBaseStationHandoverManager handles handover events and user mobility, this class identifies every necessary
 * information to recreate the handover event at the ES, in order to later process the new topology
 */

public class SimpleBaseStationHandoverManager implements HandoverManager {

    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {

        //retrieve the moving UE, source and target BS
        UserEquipment mover = handoverEvent.getMovingUE();
        // Source and target base stations give the UE's old and new attachment points for this
        // handover.
        BaseStation source = handoverEvent.getSourceBS();
        BaseStation target = handoverEvent.getTargetBS();
        LocationFix locationFix = handoverEvent.getLocationFix();

        //There are pending chunks in the Source BS towards Mover, and queued chunks waiting ack.
        //All those contents must be retransmitted. This information should be retrieved and sent to ES

        List<ContentChunk> pendingChunksInHost = source.getPendingChunksForUE(mover.getId());
        // Both lists are read before the base station's buffers are cleared below, so the ES still
        // gets chunks that would otherwise be lost.
        List<ContentChunk> pendingAckChunksInHost = source.getPendingAckChunksForUE(mover.getId());

        //Move the UE from the source BS to the target BS
        source.deleteChild(mover);
        // The UE must be attached to the target before the ES runs the event, so later downlink
        // routing finds the new base station.
        target.appendChild(mover);

        // The handover is always reported to the source base station's parent edge server, which
        // still holds the old route.
        EdgeServer edgeServer = (EdgeServer) source.getParentUnit();
        double occurrenceTime = handoverEvent.getTimestamp();

        //Just generate HO Event and send it to the ES
        HandoverEvent newHandoverEvent = new HandoverEvent(source, edgeServer, occurrenceTime, source, target, mover, pendingChunksInHost, pendingAckChunksInHost, locationFix);

        //Remove pending information
        source.removeChunksWaitingAckForMovingUE(mover);
        // Clearing stops the source base station from sending or waiting on acks for a UE it no
        // longer serves; the event holds the only copy.
        source.removePendingChunksForMovingUE(mover);

        //Processes the events
        edgeServer.processEvent(newHandoverEvent);
    }


}
