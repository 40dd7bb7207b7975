package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.ContentTransmitter;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.routing.RoutingTable;
import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.testbedinterface.ITestbedEvents;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

/**
 * EdgeContentTransmitter is a simple implementation of the Edge Server content transmitter, which splits
 * contents into chunks and forwards them between hosts.
 */

public class EdgeContentTransmitter implements ContentTransmitter {


    /**
     * Processes the event when a Pull Request is received at a host
     *
     * @param host             The Host in which the Pull Request Event reached
     * @param pullRequestEvent The PullRequest Event once it reached the Host
     */

    @Override
    public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {

        // The cast assumes this transmitter is only installed on edge servers; any other host type
        // fails here with a ClassCastException.
        EdgeServer receivingHost = (EdgeServer) host;
        Content referredContent = pullRequestEvent.getReferredContent();
        boolean isItServedLocally = false;

        switch (pullRequestEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION: //Upwards

                // Only file pulls can be answered from the local file system; any other pull type
                // on the uplink always goes to the parent, even if content happens to exist here.
                if (pullRequestEvent instanceof PullFileRequestEvent) {

                    //Locally managed requests
                    if (receivingHost.getFileSystem().contentExists(referredContent)) {
                        // Set before logging so the generic "request received" log at the end is
                        // skipped; a request is logged either as served locally or as received,
                        // never both.
                        isItServedLocally = true;
                        //PullRequestEvent Logging
                        Simulation.getInstance().getEventsBroker().onPullRequestServedLocally(receivingHost, pullRequestEvent);
                        processUpwardPullRequestLocally(receivingHost, pullRequestEvent);

                    } else {
                        //Requests propagated upwards
                        TransmissionUtils.propagatePullRequestToParent(receivingHost, pullRequestEvent);
                    }

                } else {
                    //Other pull requests in the uplink are propagated up
                    TransmissionUtils.propagatePullRequestToParent(receivingHost, pullRequestEvent);
                }
                break;

            case TransmissionUtils.SAME_LEVEL_DIRECTION: //Same level
                // Pull requests are only expected to travel up or down through an edge server, so
                // a sideways pull is treated as a broken event flow.
                throw new RuntimeException(String.format("Same level pull request at %s", receivingHost));

            case TransmissionUtils.DOWNWARDS_DIRECTION: //Downwards

                //Event was generated in a host above
                Host dataLocationHost = pullRequestEvent.getPullDestinationHost();

                //The destination of a downlink pull request must be a UE
                if (!(dataLocationHost instanceof UserEquipment)) {
                    // The routing lookup below casts to UserEquipment, so the check turns a later
                    // ClassCastException into a clear error.
                    throw new RuntimeException("Pull Request in the downlink but " +
                            "dataLocationHost is not a UE");
                }

                //Locally managed request
                if (receivingHost.getFileSystem().contentExists(referredContent)) {
                    isItServedLocally = true;
                    //PullRequestEvent Logging
                    Simulation.getInstance().getEventsBroker().onPullRequestServedLocally(receivingHost, pullRequestEvent);
                    // Served locally on the way down, the chunks go back up to the parent rather
                    // than on to the UE.
                    processDownwardPullRequestLocally(receivingHost, pullRequestEvent);
                } else {
                    //Propagate request to child
                    //According to the routing table, which BS has this UE?

                    RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();

                    //Get next BS
                    BaseStation baseStation = routingTable.getEntryForUe((UserEquipment) dataLocationHost).getBaseStationPartInRoute();

                    //Send Pull event downwards
                    TransmissionUtils.propagatePullRequestToChild(receivingHost, baseStation, pullRequestEvent);
                }
                break;
            default:
                // Direction is encoded as -1 up, 0 same level, 1 down; any other value is
                // rejected.
                throw new RuntimeException("Unrecognized event direction");
        }


        //Request logging
        if (!isItServedLocally)
            Simulation.getInstance().getEventsBroker().onPullRequestReceived(receivingHost, pullRequestEvent);
    }

    /**
     * Serves an uplink pull request locally: the data is available here and its chunks are sent down
     * to the base station of the requesting UE
     */

    private void processUpwardPullRequestLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent) {

        RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
        // The initiator is cast to a UE because the routing table is keyed by UE; a pull started
        // by any other host type fails here.
        UserEquipment userEquipment = (UserEquipment) pullRequestEvent.getPullInitiatorHost();

        //Get Next Base Station
        BaseStation nextBaseStation = routingTable.getEntryForUe(userEquipment).getBaseStationPartInRoute();
        // Reading the content through getTouchContent uses the request timestamp, so serving it
        // also counts as an access at that simulated time.
        Content referredContent = pullRequestEvent.getReferredContent();
        //Generates new chunks
        Content requestedContent = edgeServer.getFileSystem().getTouchContent(referredContent.getURI(), pullRequestEvent.getTimestamp());

        // Chunk count depends on this host's MTU, in bits; for example a 3000 byte content with an
        // MTU of 12000 gives 2 chunks.
        int MTUSize = edgeServer.getMtu();

        //Number of chunks
        int numberOfChunks = TransmissionUtils.getNumberOfChunksForContent(requestedContent, MTUSize);

        //Add chunks for transmission
        edgeServer.addChunksForTransmissionToChild(nextBaseStation, pullRequestEvent, numberOfChunks, MTUSize);

        //Transmit Chunks
        edgeServer.sendChunkDownwardsForHost(nextBaseStation);

    }

    /**
     * Serves a downlink pull request locally by sending the content's chunks to the parent
     */
    private void processDownwardPullRequestLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent) {
        //Content that we want
        Content referredContent = pullRequestEvent.getReferredContent();

        //Generates new chunks
        Content requestedContent = edgeServer.getFileSystem().getTouchContent(referredContent.getURI(), pullRequestEvent.getTimestamp());
        // Both chunk count and chunk size come from this server's MTU, so the parent receives
        // chunks sized for this link.
        int MTUSize = edgeServer.getMtu();

        //Number of chunks
        int numberOfChunks = TransmissionUtils.getNumberOfChunksForContent(requestedContent, MTUSize);

        //Put them on the buffer (whole content, all chunks)
        edgeServer.addChunksForTransmissionToParent(pullRequestEvent, numberOfChunks, MTUSize);

        //Take the max possible according to the capabilities of the host and transmit them
        edgeServer.sendChunksToParent();
    }

    /**
     * Processes the event when an ACK event is received
     * It depends on the direction of the ack
     *
     * @param host            that receives the Ack
     * @param ackReceivedEvent the ack received
     */
    @Override
    public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
        // As with pulls, only edge servers are expected to receive acks through this transmitter.
        EdgeServer receivingHost = (EdgeServer) host;

        switch (ackReceivedEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION:
                //Going up
                processAckUpwards(receivingHost, ackReceivedEvent);
                break;
            case TransmissionUtils.SAME_LEVEL_DIRECTION:
                //Same level
                processAckSameLevel(receivingHost, ackReceivedEvent);
                break;
            case TransmissionUtils.DOWNWARDS_DIRECTION:
                //Going down
                processAckDownwards(receivingHost, ackReceivedEvent);
                break;
            default:
                // Only the three directions -1, 0 and 1 exist; the default branch rejects anything
                // else.
                throw new RuntimeException("Just for completing cases");
        }
    }

    /**
     * Processes an ack coming up from a base station.
     */

    private void processAckUpwards(EdgeServer edgeServer, AckReceivedEvent ackReceivedEvent) {
        ContentChunk chunk = ackReceivedEvent.getContentChunk();
        // An upward ack can only come from a child, which for an edge server is a base station;
        // the cast enforces that.
        BaseStation bsAcker = (BaseStation) ackReceivedEvent.getEventOriginHost();

        //Delete chunk from the busy buffer
        edgeServer.deleteChunkFromDownlinkAckBuffer(bsAcker, chunk);

        //Check if there, send more chunks downwards
        edgeServer.sendChunksDownwardsAfterAck();

    }


    private void processAckSameLevel(EdgeServer edgeServer, AckReceivedEvent ackReceivedEvent) {

        // A same-level ack comes from a sibling edge server, which is why the origin is cast to
        // EdgeServer.
        EdgeServer esAcker = (EdgeServer) ackReceivedEvent.getEventOriginHost();

        //Delete chunk from the busy buffer
        edgeServer.deleteChunkFromSiblingsAckBuffer(esAcker, ackReceivedEvent.getContentChunk());

        //Check if there, send more chunks to siblings
        edgeServer.sendChunksForSiblingsAfterAck();
    }

    /**
     * A downward ack comes from the parent, so no origin host is needed to find the buffer; there
     * is a single uplink buffer.
     */
    private void processAckDownwards(EdgeServer edgeServer, AckReceivedEvent ackReceivedEvent) {
        ContentChunk chunk = ackReceivedEvent.getContentChunk();

        //It was previously sent, thus there's a record of that chunk on the parent ack buffer
        edgeServer.deleteChunkFromUplinkAckBuffer(chunk);

        //Check if there, send more chunks upwards
        edgeServer.sendChunksToParentAfterAck();
    }

    @Override
    public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {

        EdgeServer edgeServer = (EdgeServer) host;

        ContentChunk chunk = chunkReceivedEvent.getChunk();
        Host originHost = chunkReceivedEvent.getEventOriginHost();
        ITestbedEvents eventsBroker = Simulation.getInstance().getEventsBroker();

        // Every received chunk is logged first, whatever its direction and whether it is forwarded
        // or kept.
        eventsBroker.onChunkReceived(edgeServer, chunkReceivedEvent);

        int appId = chunk.getRequestEvent().getAppId();

        switch (chunkReceivedEvent.getEventDirection()) {
            case TransmissionUtils.UPWARDS_DIRECTION: //Upwards

                // Bandwidth is credited to the child link before routing, so it is counted even
                // for chunks that stop here.
                edgeServer.increaseBandwidthFromChild(chunk, originHost);

                if (chunk.getRequestEvent() instanceof PushDataRequestEvent) {
                    //Pushing to a specific Host

                    PushDataRequestEvent originalPDREvent = (PushDataRequestEvent) chunk.getRequestEvent();

                    // The push destination decides routing, not the app location, when the target
                    // is the cloud.
                    if (originalPDREvent.getPushDestinationHost() instanceof CloudUnit) {
                        //Push Content Destination Host contains the Cloud
                        sendChunkUpwards(edgeServer, chunk);

                    } else {
                        //Destination Host is an Edge Server

                        boolean isAppHere = eventsBroker.isAppDeployedHere(edgeServer, appId);

                        // When the app is deployed here the chunk is consumed on this server and
                        // goes no further.
                        if (!isAppHere) {
                            //App is not here, find where the App is
                            Host appDeployment = eventsBroker.findDestinationForChunkAtServerWithoutApp(chunk, edgeServer, appId);

                            if (appDeployment instanceof CloudUnit) {

                                //Send Chunk Upwards
                                sendChunkUpwards(edgeServer, chunk);

                            } else {
                                //Receive host is an EdgeServer
                                EdgeServer destinationES = (EdgeServer) appDeployment;

                                // Queue first, then trigger sending, so the new chunk joins any
                                // chunks already waiting for that sibling.
                                edgeServer.addChunkForTransmissionToSibling(destinationES, chunk);
                                edgeServer.sendChunkForSibling(destinationES);
                            }
                        }
                        //App is here, thus do nothing
                    }
                } else {

                    //The destination Host is not this host
                    if (!chunk.isThisDestinationHost(edgeServer)) {
                        // A chunk addressed to this server stays here; everything else keeps
                        // moving toward the parent.
                        sendChunkUpwards(edgeServer, chunk);
                    }
                }

                break;

            case TransmissionUtils.SAME_LEVEL_DIRECTION: //Same level
                // Chunks from a sibling are only accounted for, never forwarded; the sibling is
                // assumed to have sent them to their final server.
                edgeServer.increaseBandwidthWithSibling((EdgeServer) originHost, chunk);
                break;

            case TransmissionUtils.DOWNWARDS_DIRECTION: //Downwards
                //Increase BW Coming from Up
                edgeServer.increaseBandwidthFromParent(chunk);

                //First check if it corresponds to this host
                if (!chunk.isThisDestinationHost(edgeServer)) {
                    //The destination Host is not this host
                    sendChunkDownwards(edgeServer, chunkReceivedEvent);
                }
                break;

            default:
                throw new RuntimeException("Unrecognized direction");
        }
        // The ack goes back to the sender in every direction, even when the chunk is forwarded or
        // discarded after a handover.
        edgeServer.sendAck(chunkReceivedEvent.getEventOriginHost(), chunk);
    }

    private void sendChunkUpwards(EdgeServer edgeServer, ContentChunk chunk) {
        //Forward upwards
        edgeServer.addChunkForTransmissionToParent(chunk);
        // Sending may take only as many queued chunks as the parent link allows; the rest wait for
        // later acks.
        edgeServer.sendChunksToParent();
    }

    private void sendChunkDownwards(EdgeServer edgeServer, ChunkReceivedEvent chunkReceivedEvent) {
        ContentChunk chunk = chunkReceivedEvent.getChunk();
        RequestEvent requestEvent = chunk.getRequestEvent();
        int requestId = requestEvent.getRequestId();
        // Downlink chunks are assumed to target a UE; the cast below fails for any other
        // destination.
        Host destinationHost = requestEvent.getContentDestinationHost();
        double timestamp = chunkReceivedEvent.getTimestamp();

        //Find Base Stations
        BaseStation baseStation = (BaseStation) TransmissionUtils.findNextHopForChunkDownlink((UserEquipment) destinationHost, edgeServer);

        //Base Station Exists and it is child?
        if (edgeServer.containsBaseStation(baseStation)) {
            //already added the UE to this BS
            edgeServer.addChunkToDownlinkBuffer(baseStation, chunk);
            // The chunk is queued behind earlier chunks for that base station before sending is
            // triggered.
            edgeServer.sendChunkDownwardsForHost(baseStation);
        } else {
            //UE moved from this BS and got the handover event to another one.
            //therefore this chunk must go through this other BS.
            Logging.printWarning(String.format("At ES %s: DISCARDING Chunk %s for request %s received @ %s, " +
                    "BS and ES changed due to HO", edgeServer.getId(), chunk.getChunkNumber(), requestId, timestamp));
        }
    }

    @Override
    public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {

        EdgeServer sendingHost = (EdgeServer) host;

        if (pushRequestEvent.getPushDestinationHost() instanceof EdgeServer) {

            //Pushing to an ES
            EdgeServer pushDestinationES = (EdgeServer) pushRequestEvent.getContentDestinationHost();

            // Pushing to itself is rejected, since the content would only loop back to the same
            // buffers.
            if (!(sendingHost != pushDestinationES)) {
                throw new RuntimeException("Can't push to the same Edge Server");
            }

            //Push Request Event Logging
            Simulation.getInstance().getEventsBroker().onPushRequestReceived(sendingHost, pushRequestEvent);

            //Content to be pushed
            Content referredContent = pushRequestEvent.getReferredContent();

            //Cachable content
            if (referredContent.isCachable()) {                //If Cachable, check local existence

                // Cachable content is pushed only if it is already stored here; otherwise the push
                // is dropped with a warning and nothing is sent.
                if (sendingHost.getFileSystem().contentExists(referredContent)) {
                    //Info is in memory
                    int MTUSize = sendingHost.getMtu();
                    int numberOfChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, MTUSize);
                    //transmit to Fellow ESs

                    sendingHost.addChunksForTransmissionToSibling(pushDestinationES, pushRequestEvent, numberOfChunks, MTUSize);
                    sendingHost.sendChunkForSibling(pushDestinationES);
                } else {
                    Logging.printWarning(String.format("Pushing content rejected: the referred content %s does not exist at pushing %s %s", referredContent.getURI(), sendingHost.getTypeAsString(), sendingHost.getId()));
                }

            } else {
                //Not cachable; thus transfer all the chunks

                //Chunks don't exist, transmit to fellow ESs
                int MTUSize = sendingHost.getMtu();
                // Non-cachable content is chunked and sent straight away without checking the
                // local file system.
                int numberOfChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, MTUSize);

                //Add chunks to the corresponding buffer
                sendingHost.addChunksForTransmissionToSibling(pushDestinationES, pushRequestEvent, numberOfChunks, MTUSize);
                sendingHost.sendChunkForSibling(pushDestinationES);

            }

        } else if (pushRequestEvent.getPushDestinationHost() instanceof CloudUnit) {
            // A push with any other destination type is neither logged nor sent.
            Simulation.getInstance().getEventsBroker().onPushRequestReceived(sendingHost, pushRequestEvent);

            //Content to be pushed
            Content referredContent = pushRequestEvent.getReferredContent();

            //Chunks don't exist, transmit upwards
            int MTUSize = sendingHost.getMtu();
            int numberOfChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, MTUSize);

            //Add chunks to the corresponding buffer
            sendingHost.addChunksForTransmissionToParent(pushRequestEvent, numberOfChunks, MTUSize);
            sendingHost.sendChunksToParent();

        }
    }
}
