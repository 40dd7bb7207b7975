package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.TransmissionUtils;

import java.util.List;

/**
 * The SimpleEdgeHandoverManager handles handover events and user mobility,
 * this class is responsible for porting the HandOverEvent to cloud on inter-ES handovers.
 * <p>
 * In the case of the EDGE, the capture gets:
 * the actual chunks buffered towards the UE,
 * the actual chunks queued towards the UE waiting for ack
 */
public class SimpleEdgeHandoverManager implements HandoverManager {

    /**
     * Processes the UE HandOver Event
     *
     * @param host         The host where the HandOver Event is received
     * @param handoverEvent The HandOverEvent received
     */
    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {

        //Retrieve host
        EdgeServer edgeServer = (EdgeServer) host;
        // The edge server's parent is assumed to be the cloud; the cast fails for any other
        // parent.
        CloudUnit targetCloud = (CloudUnit) edgeServer.getParentUnit();

        //retrieve the target BS and source BS
        BaseStation targetBS = handoverEvent.getTargetBS();
        BaseStation sourceBS = handoverEvent.getSourceBS();
        // The original timestamp is kept on the forwarded event so the cloud handles it at the
        // same simulated time.
        double timestamp = handoverEvent.getTimestamp();

        LocationFix locationFix = handoverEvent.getLocationFix();

        //There are pending chunks in the Source BS towards Mover, and queued chunks waiting ack.
        //Those chunks must be re-sent
        List<ContentChunk> pendingChunksInSourceBS = handoverEvent.getPendingChunksInHost();
        List<ContentChunk> pendingAckChunksInSourceBS = handoverEvent.getPendingAckChunksInHost();

        // Update routing table at the ES
        UserEquipment mover = handoverEvent.getMovingUE();
        // The route is updated first so the resend to the target base station and later chunks
        // follow the new path.
        edgeServer.updateBSInRoutingTable(mover, targetBS);


        /* First of all, retrieve:
           - Pending chunks in the Edge Server
           - Pending chunks waiting for ack
           - Remove the info of those chunks from ES
           Then append to those chunks the ones retrieved at the handover event (coming from BS) */

        //Pending chunks and ack chunks at the Edge Server
        List<ContentChunk> pendingChunksInES = edgeServer.getPendingChunksForUE(mover.getId());
        // Read before removal below; after that the edge server no longer has these lists.
        List<ContentChunk> pendingAckChunksInES = edgeServer.getPendingAckChunksForUE(mover.getId());

        //Remove pending information at the ES
        edgeServer.removePendingChunksForMovingUE(mover);
        // Cleared in both handover cases so the old queues do not send to the UE's previous route.
        edgeServer.removeChunksWaitingAckForMovingUE(mover);


        /* Then:
           If intraES:
           - Retransmit all the collected chunks to the target BS
           If interES:
           - Fuse the info of the source BS with the info at the ES
           - Propagate the handover event to the cloud with the fused chunks */

        if (handoverEvent.isIntraHandover()) {
            //Intra ES HandOver

            //Chunks recovered from the BS must be re-sent to the new BS
            List<ContentChunk> chunksToRetransmit = TransmissionUtils.fuseListsOfChunks(pendingAckChunksInSourceBS,
                    pendingChunksInSourceBS, pendingChunksInES, pendingAckChunksInES);
            // All four lists go to the target base station, including chunks that were still
            // waiting for acks.
            edgeServer.reSendChunksFromSourceBS(targetBS, chunksToRetransmit);

            // The intra-ES handover is logged here; an inter-ES one is logged by the cloud
            // instead.
            Simulation.getInstance().getEventsBroker().onUserEquipmentHandover(edgeServer, handoverEvent);

        } else {
            //Inter ES HandOver


            //Fuse information of the individual BS to the ES to send upwards
            List<ContentChunk> pendingChunks = TransmissionUtils.fuseListsOfChunks(pendingChunksInSourceBS, pendingChunksInES);
            // Pending and ack-waiting chunks are kept in separate lists so the cloud sees both
            // groups.
            List<ContentChunk> pendingAckChunks = TransmissionUtils.fuseListsOfChunks(pendingAckChunksInSourceBS, pendingAckChunksInES);


            //Send Event Upwards
            HandoverEvent newHandoverEvent = new HandoverEvent(edgeServer, targetCloud, timestamp, sourceBS, targetBS, mover, pendingChunks, pendingAckChunks, locationFix);

            // The cloud owns the inter-ES routing update and the resend, so this server does
            // nothing else after forwarding.
            targetCloud.processEvent(newHandoverEvent);
        }
    }


}
