package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.util.List;

/**
 * The SimpleUserEquipmentHandoverManager starts every handover: mobility events are addressed to the
 * moving UE. It moves the UE, hands the event to the source BS (which re-attaches the UE and informs
 * the ES), and then sends the uplink chunks the UE still held for the old BS to the new one.
 */
public class SimpleUserEquipmentHandoverManager implements HandoverManager {

    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {

        // Handover events are addressed to the moving UE, so host must be a UserEquipment.
        UserEquipment userEquipment = (UserEquipment) host;
        BaseStation source = handoverEvent.getSourceBS();
        BaseStation target = handoverEvent.getTargetBS();

        // Set before the coverage check, so the UE's location changes even when the handover is
        // ignored.
        userEquipment.setLocation(handoverEvent.getLocationFix());

        // A move into or out of coverage has no BS on one side, so there is no chain to run.
        if (source == null || target == null) {
            Logging.printWarning(String.format("UE %s moved out of or into coverage at %s, handover ignored",
                    userEquipment.getId(), handoverEvent.getTimestamp()));
            return;
        }

        //Uplink chunks queued for the old BS and those it has not acked must go to the new BS
        List<ContentChunk> pendingChunks = userEquipment.getPendingChunks(source);
        List<ContentChunk> pendingAckChunks = userEquipment.getPendingAckChunks(source);
        // The chunks are taken before these removals so they can still be handed along the chain
        // and sent again.
        userEquipment.removePendingChunksFromPreviousParent(source);
        userEquipment.removeChunksWaitingAckFromPreviousParent(source);

        // Same timestamp, so the rest of the chain runs at the moment of the handover.
        HandoverEvent newHandoverEvent = new HandoverEvent(userEquipment, source, handoverEvent.getTimestamp(), source,
                target, userEquipment, pendingChunks, pendingAckChunks, handoverEvent.getLocationFix());
        // Must run before the chunks are re-added below. It re-attaches the UE to the target,
        // which becomes the parent they are sent to.
        source.processEvent(newHandoverEvent);

        //The UE is now attached to the target BS, which is its parent
        for (ContentChunk chunk : TransmissionUtils.fuseListsOfChunks(pendingAckChunks, pendingChunks)) {
            userEquipment.addChunkForTransmissionToParent(chunk);
        }
        // Runs only once every leftover chunk has been queued for the new parent.
        userEquipment.sendChunksToParentAfterHandover();
    }
}
