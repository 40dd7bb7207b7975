package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.TransmissionUtils;

import java.util.List;

/**
 * The SimpleCloudHandoverManager handles handover events and user mobility,
 * this class is capable of delivering content chunks
 * to the target Edge Server after an inter-ES Handover.
 */

public class SimpleCloudHandoverManager implements HandoverManager {

    /**
     * The field is never read or changed in this class.
     */
    private int i = 0;

    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {

        CloudUnit cloudUnit = (CloudUnit) host;
        BaseStation targetBS = handoverEvent.getTargetBS();

        //retrieve the moving UE
        UserEquipment mover = handoverEvent.getMovingUE();

        /* First of all, update the routing table;
           checks if the HandoverEvent is inter or Intra ES
           If it is an intra-ES handover:
           - It should not reach the Cloud
           If interES:
           - Update the Cloud ES mapping for the corresponding mover
           - Retransmit pending chunks from the Source ES
           - Retransmit chunks pending ack from the Source ES
           - Retransmit the pending chunks queued in the Cloud towards mover
           - Retransmit the chunks waiting for ack queued in the Cloud towards the mover */

        if (handoverEvent.isIntraHandover()) {
            // Intra-ES handovers are finished at the edge server and should never be sent to the
            // cloud.
            throw new RuntimeException("[HandoverEvent] At Cloud, UE would be under the same ES, nothing to change. This should not be handled here.");
        } else {
            //retrieve the info, send the chunks

            //Get the new ES
            EdgeServer targetES = cloudUnit.findEdgeServerForBS(targetBS);


            //Update the mapping "ES - UE" from the CLOUD
            cloudUnit.updateEdgeServerPartInRoutingTable(mover, targetES);

            //Chunks queued at the Cloud towards the UE
            List<ContentChunk> pendingChunksInCloud = cloudUnit.getPendingChunksForUE(mover.getId());
            // Read before the removal below; after that the cloud no longer holds these chunks.
            List<ContentChunk> pendingAckChunksInCloud = cloudUnit.getPendingAckChunksForUE(mover.getId());

            //Remove Cloud queued chunk info
            cloudUnit.removePendingChunksForMovingUE(mover);
            // Cleared so these chunks are not sent twice, once from the old queues and once
            // through the resend.
            cloudUnit.removeChunksWaitingAckForMovingUE(mover);

            //Chunks queued in the Source Edge Server
            List<ContentChunk> pendingChunksInSourceES = handoverEvent.getPendingChunksInHost();
            // These lists arrive already merged from the source base station and source edge
            // server.
            List<ContentChunk> pendingAckChunksInSourceES = handoverEvent.getPendingAckChunksInHost();

            //Collect chunks together
            List<ContentChunk> chunksToRetransmit = TransmissionUtils.fuseListsOfChunks(pendingAckChunksInSourceES, pendingChunksInSourceES, pendingChunksInCloud, pendingAckChunksInCloud);

            //Let's do the re-send
            cloudUnit.reSendChunksFromSourceES(targetES, chunksToRetransmit);
        }

        // Logged only for inter-ES handovers, since the intra case throws before reaching here.
        Simulation.getInstance().getEventsBroker().onUserEquipmentHandover(cloudUnit, handoverEvent);
    }

}
