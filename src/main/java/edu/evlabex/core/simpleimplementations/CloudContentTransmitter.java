/*
 * Handles the events that arrive at the cloud unit. Pull requests for content the cloud holds
 * become MTU-sized chunks queued for the requesting UE's edge server; requests for content at a UE
 * are forwarded toward that UE's edge server. Push requests queue chunks for the named edge
 * server. Incoming chunks are acknowledged to their sender and, when they belong to a pull for
 * another destination, relayed downward. Acks from edge servers clear the downlink ack buffer.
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
import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.TransmissionUtils;

public class CloudContentTransmitter implements ContentTransmitter {

    @Override
    public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {
        CloudUnit cloud = (CloudUnit) host;
        Host contentLocationHost = pullRequestEvent.getContentLocationHost();
        // The broker is notified before the direction check, so a rejected request is still
        // reported.
        Simulation.getInstance().getEventsBroker().onPullRequestReceived(cloud, pullRequestEvent);

        switch (pullRequestEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION:
                // An upward request either ends here when the cloud holds the content, or turns
                // back down toward the UE that holds it.
                if(contentLocationHost == cloud) {
                    processPullRequestLocally(cloud, pullRequestEvent);
                } else {
                    if(!(contentLocationHost instanceof UserEquipment)) {
                        throw new RuntimeException("Pull Request in the downlink but dataLocationHost is not a UE");
                    }
                    passRequestInDownlinkToUE(cloud, pullRequestEvent, (UserEquipment) contentLocationHost);
                }
                break;
            case TransmissionUtils.SAME_LEVEL_DIRECTION:
                throw new RuntimeException(String.format("Same level pull request at %s", cloud));
            // Under TestbedEvent's rule, a cloud destination is downward only when the origin is
            // null; the content must then be at a UE.
            case TransmissionUtils.DOWNWARDS_DIRECTION:
                if(!(contentLocationHost instanceof UserEquipment)) {
                    throw new RuntimeException("Pull Request started by the cloud downwards but dataLocationHost is not a UE");
                }
                passRequestInDownlinkToUE(cloud, pullRequestEvent, (UserEquipment) contentLocationHost);
                break;
            default:
                throw new RuntimeException("Unrecognized event direction");
        }
    }


    private void passRequestInDownlinkToUE(CloudUnit cloud, PullRequestEvent requestEvent, UserEquipment contentLocationHost) {
        RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
        // The next hop is the edge server on the target UE's route, not the UE itself.
        EdgeServer nextChildHop = routingTable.getEntryForUe(contentLocationHost).getEdgeServerPartInRoute();
        TransmissionUtils.propagatePullRequestToChild(cloud, nextChildHop, requestEvent);
    }

    /**
     * The content is split into MTU-sized chunks addressed to the initiating UE's edge server; for
     * example 3000 bytes over a 12000-bit MTU give 2 chunks.
     */
    private void processPullRequestLocally(CloudUnit cloud, PullRequestEvent requestEvent) {
        RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
        // The pull initiator must be a UE, or the cast fails before any chunk is queued.
        UserEquipment userEquipment = (UserEquipment) requestEvent.getPullInitiatorHost();
        EdgeServer nextHopES = routingTable.getEntryForUe(userEquipment).getEdgeServerPartInRoute();
        Content referredContent = requestEvent.getReferredContent();
        int chunkSize = cloud.getMtu();
        int totalChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, chunkSize);
        // All chunks are queued for that edge server first, and then sending to it starts.
        cloud.addChunksForTransmissionToChild(nextHopES, requestEvent, totalChunks, chunkSize);
        cloud.sendChunkDownwardsForHost(nextHopES);
    }

    @Override
    public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
        //In the cloud, we are always receiving acks from ES
        CloudUnit cloudUnit = (CloudUnit) host;
        // The broker is notified before the buffer update.
        Simulation.getInstance().getEventsBroker().onAckReceived(cloudUnit, ackReceivedEvent);

        // An ack from any host other than an edge server fails this cast.
        EdgeServer edgeServer = (EdgeServer) ackReceivedEvent.getEventOriginHost();
        ContentChunk chunk = ackReceivedEvent.getContentChunk();
        cloudUnit.deleteChunkFromDownlinkAckBuffer(edgeServer, chunk);
        cloudUnit.sendChunksDownwardsAfterAck();
    }

    @Override
    public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {
        CloudUnit cloud = (CloudUnit) host;

        ContentChunk chunk = chunkReceivedEvent.getChunk();
        RequestEvent requestEvent = chunkReceivedEvent.getChunk().getRequestEvent();
        Host originHost = chunkReceivedEvent.getEventOriginHost();
        Simulation.getInstance().getEventsBroker().onChunkReceived(cloud, chunkReceivedEvent);

        // The ack goes back to the sending host before bandwidth accounting and any relay.
        cloud.sendAck(originHost, chunk);

        cloud.increaseBandwidthFromChild(chunk, originHost);
        // Chunks addressed to the cloud, or whose request is not a PullRequestEvent, stop here
        // after the ack; all other pull chunks are relayed down.
        if(!chunk.isThisDestinationHost(cloud) && requestEvent instanceof PullRequestEvent) {
            sendChunksDownwards(cloud, chunkReceivedEvent, (PullRequestEvent) requestEvent);
        }
    }

    @Override
    public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {
        CloudUnit cloud = (CloudUnit) host;
        Simulation.getInstance().getEventsBroker().onPushRequestReceived(cloud, pushRequestEvent);

        Content referredContent = pushRequestEvent.getReferredContent();
        int chunkSize = cloud.getMtu();
        int totalChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, chunkSize);
        // The push destination must be an edge server. Content is chunked by the cloud MTU, as for
        // a local pull.
        EdgeServer pushDestinationES = (EdgeServer) pushRequestEvent.getPushDestinationHost();
        cloud.addChunksForTransmissionToChild(pushDestinationES, pushRequestEvent, totalChunks, chunkSize);
        cloud.sendChunkDownwardsForHost(pushDestinationES);
    }

    private void sendChunksDownwards(CloudUnit cloud, ChunkReceivedEvent chunkReceivedEvent, PullRequestEvent pullRequestEvent) {
        ContentChunk chunk = chunkReceivedEvent.getChunk();
        UserEquipment userEquipment = (UserEquipment) pullRequestEvent.getPullInitiatorHost();
        // The next hop is found from the pull initiator UE, not from the host that sent the chunk.
        Host nextHop = TransmissionUtils.findNextHopForChunkDownlink(userEquipment, cloud);
        cloud.addChunkToDownlinkBuffer(nextHop, chunk);
        cloud.sendChunkDownwardsForHost(nextHop);
    }
}
