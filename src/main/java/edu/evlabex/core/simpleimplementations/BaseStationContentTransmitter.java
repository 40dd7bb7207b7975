/*
 * Handles pull requests, acks and chunks that arrive at a base station, and chooses the action
 * from the event's direction. Upward pull requests go to the parent, and downward ones go to the
 * UE found in the routing table. Acks clear the matching uplink or downlink ack buffer and trigger
 * the next sends. Chunks are forwarded up or down and acknowledged only while their UE is
 * attached; otherwise they are dropped with a log line. Push requests are rejected.
 */
package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.ContentTransmitter;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.routing.RoutingTable;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

public class BaseStationContentTransmitter implements ContentTransmitter {

    @Override
    public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {
        // The cast requires the host to be a base station; any other host type throws
        // ClassCastException.
        BaseStation baseStation = (BaseStation) host;
        switch (pullRequestEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION:
                TransmissionUtils.propagatePullRequestToParent(baseStation, pullRequestEvent);
                break;
            // Same-level requests are rejected with an exception, as is any unrecognised
            // direction.
            case TransmissionUtils.SAME_LEVEL_DIRECTION:
                throw new RuntimeException(String.format("Same level pull request at %s", baseStation));
            case TransmissionUtils.DOWNWARDS_DIRECTION:
                Host dataLocationHost = pullRequestEvent.getPullDestinationHost();
                if(!(dataLocationHost instanceof UserEquipment)) {
                    throw new RuntimeException("Pull Request in the downlink but dataLocationHost is not a UE");
                }
                RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
                // The routing-table entry for the UE holding the data gives the UE-side hop that
                // the request is passed to.
                UserEquipment nextChildHop = routingTable.getEntryForUe((UserEquipment)dataLocationHost).getUserEquipmentPartInRoute();
                TransmissionUtils.propagatePullRequestToChild(baseStation, nextChildHop, pullRequestEvent);
                break;
            default:
                throw new RuntimeException("Unrecognized event direction");
        }

        // The broker is told only after forwarding; a thrown direction error skips this
        // notification.
        Simulation.getInstance().getEventsBroker().onPullRequestReceived(baseStation, pullRequestEvent);
    }

    @Override
    public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
        BaseStation baseStation = (BaseStation) host;
        switch (ackReceivedEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION:
                processAckUpwards(baseStation, ackReceivedEvent);
                break;
            case TransmissionUtils.SAME_LEVEL_DIRECTION:
                throw new RuntimeException(String.format("Same level ack received at %s", baseStation));
            case TransmissionUtils.DOWNWARDS_DIRECTION:
                // Acks also reach the broker only after the buffer update, and only for valid
                // directions.
                processAckDownwards(baseStation, ackReceivedEvent);
                break;
            default:
                throw new RuntimeException("Unrecognized event direction");
        }

        Simulation.getInstance().getEventsBroker().onAckReceived(baseStation, ackReceivedEvent);
    }

    /**
     * An ack travelling down comes from above for a chunk this station sent up. It clears the
     * uplink ack buffer, so queued uplink chunks can go out.
     */
    private void processAckDownwards(BaseStation baseStation, AckReceivedEvent ackReceivedEvent) {
        ContentChunk chunk = ackReceivedEvent.getContentChunk();
        baseStation.deleteChunkFromUplinkAckBuffer(chunk);
        baseStation.sendChunksToParentAfterAck();
    }

    private void processAckUpwards(BaseStation baseStation, AckReceivedEvent ackReceivedEvent) {
        ContentChunk chunk = ackReceivedEvent.getContentChunk();
        // An ack travelling up must come from a UE. The origin is cast so the per-UE downlink ack
        // buffer entry can be cleared.
        UserEquipment userEquipment = (UserEquipment) ackReceivedEvent.getEventOriginHost();

        baseStation.deleteChunkFromDownlinkAckBuffer(userEquipment, chunk);
        baseStation.sendChunksDownwardsAfterAck();
    }

    @Override
    public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {
        BaseStation baseStation = (BaseStation) host;
        ContentChunk chunk = chunkReceivedEvent.getChunk();
        RequestEvent requestEvent = chunk.getRequestEvent();
        Host eventOriginHost = chunkReceivedEvent.getEventOriginHost();
        // Unlike pull requests, the broker sees every chunk before the direction check, so
        // discarded chunks are still reported.
        Simulation.getInstance().getEventsBroker().onChunkReceived(baseStation, chunkReceivedEvent);

        UserEquipment userEquipment;
        switch (chunkReceivedEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION:
                // Upward chunks are matched to the UE that sent them.
                userEquipment = (UserEquipment) eventOriginHost;
                if(baseStation.containsUserEquipment(userEquipment))
                    processChunkUpwards(baseStation, userEquipment, chunk);
                break;
            case TransmissionUtils.DOWNWARDS_DIRECTION:
                // Downward chunks are matched to the UE named as content destination by the
                // chunk's request.
                userEquipment = (UserEquipment) requestEvent.getContentDestinationHost();
                // A UE that is no longer attached, for example after handover, skips forwarding;
                // the check below then drops the chunk.
                if(baseStation.containsUserEquipment(userEquipment))
                    processChunkDownwards(baseStation, userEquipment, chunk);
                break;
            default:
                // Same-level chunks end here. This throw also lets Java treat userEquipment as
                // assigned in the check below.
                throw new RuntimeException("Not valid direction here");
        }

        // Attachment is checked again after forwarding. The ack goes back to whichever host sent
        // the chunk; without attachment the chunk is only logged and no ack is sent.
        if(baseStation.containsUserEquipment(userEquipment))
            baseStation.sendAck(eventOriginHost, chunk);
        else {
            int requestId = requestEvent.getRequestId();
            double timestamp = chunkReceivedEvent.getTimestamp();
            Logging.printInfo(String.format("At BS %s: DISCARDING Chunk %s for request %s received @ %s, UE %s not here due to HO", baseStation.getId(), chunk.getChunkNumber(), requestId, timestamp, userEquipment.getId()));
        }

    }

    private void processChunkUpwards(BaseStation baseStation, UserEquipment userEquipment, ContentChunk chunk) {
        // Bandwidth from the UE is counted before the chunk joins the uplink queue, and
        // sendChunksToParent then drains that queue.
        baseStation.increaseBandwidthFromChild(chunk, userEquipment);
        baseStation.addChunkForTransmissionToParent(chunk);
        baseStation.sendChunksToParent();
    }

    private void processChunkDownwards(BaseStation baseStation, UserEquipment userEquipment, ContentChunk chunk) {
        baseStation.increaseBandwidthFromParent(chunk);
        // Each UE has its own downlink buffer, and the send is triggered only for that UE.
        baseStation.addChunkToDownlinkBuffer(userEquipment, chunk);
        baseStation.sendChunkDownwardsForHost(userEquipment);

    }

    @Override
    public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {
        // Any push request that reaches a base station ends the run with an exception.
        throw new RuntimeException("The base stations do not push content in this implementation");
    }
}
