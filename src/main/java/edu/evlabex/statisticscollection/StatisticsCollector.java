/*
 * Collects per-host statistics on pull and push content transfers from simulation callbacks.
 * Request and chunk callbacks all feed one scoreboard that maps each host to its Request records
 * by request id. Arriving requests create records, and chunk callbacks then raise counters and
 * stamp first-chunk and completion times on those records. Upward and sibling transmission
 * callbacks only look records up, so the record must already exist at that host. Downward sends
 * and chunk receipts create a record if it is missing. Request, ack and chunk-receipt callbacks
 * also log the event.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.entities.Content;
import edu.evlabex.entities.Data;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.testbedinterface.ITestbedEvents;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsCollector implements ITestbedEvents {

    /**
     * Single store shared by every callback; nothing in this class removes records from it.
     */
    private final ContentRequestScoreboard contentScoreboard = new ContentRequestScoreboard();
    /**
     * Its MTU sets the chunk count for records made at pull and push initiator hosts, whatever the
     * initiator's own MTU is.
     */
    private final CloudUnit cloud;
    private final List<EdgeServer> edgeServers;
    private final List<BaseStation> baseStations;
    private final List<UserEquipment> userEquipments;

    /**
     * Records a pull answered by the edge server itself, with the chunk count taken from that
     * server's MTU. An existing record for the same request id at this server is kept as it is.
     */
    @Override
    public void onPullRequestServedLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent) {
        //Create a request at this server
        int chunkSize = edgeServer.getMtu();
        int totalChunks = TransmissionUtils.getNumberOfChunksForContent(pullRequestEvent.getReferredContent(), chunkSize);
        contentScoreboard.createRequestIfNeeded(edgeServer, pullRequestEvent, totalChunks, pullRequestEvent.getTimestamp());

        Logging.logRequest(pullRequestEvent);
    }

    @Override
    public boolean isAppDeployedHere(Host host, int appId) {
        throw new RuntimeException("Of no use here");
    }

    @Override
    public Host findDestinationForChunkAtServerWithoutApp(ContentChunk chunk, EdgeServer edgeServer, int appId) {
        throw new RuntimeException("Of no use here");
    }

    /**
     * Chooses the record by the host's role, compared by identity. The initiator gets a new record
     * sized with the cloud MTU, and the destination gets one already marked complete. Any other
     * host gets a record sized with its own MTU, but only if none exists yet. A host that is both
     * initiator and destination takes only the initiator branch.
     */
    @Override
    public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {
        if (host == pullRequestEvent.getPullInitiatorHost()) {
            onPullRequestReceivedAtPullInitiatorHost(host, pullRequestEvent);
        } else if (host == pullRequestEvent.getPullDestinationHost()) {
            onPullRequestReceivedAtPullDestinationHost(host, pullRequestEvent);
        } else {
            //Create a request at this server
            int chunkSize = host.getMtu();
            int totalChunks = TransmissionUtils.getNumberOfChunksForContent(pullRequestEvent.getReferredContent(), chunkSize);
            contentScoreboard.createRequestIfNeeded(host, pullRequestEvent, totalChunks, pullRequestEvent.getTimestamp());
        }
        
        Logging.logRequest(pullRequestEvent);
    }

    @Override
    public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
        Logging.logAck(ackReceivedEvent);
    }

    /**
     * Creates the record on the first chunk seen here, so an intermediate host that never saw the
     * request gets a record whose request time is this chunk's arrival time. A one-chunk transfer
     * flagged as both first and last sets both timestamps to that same arrival time.
     */
    @Override
    public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {
        ContentChunk chunk = chunkReceivedEvent.getChunk();
        double timestamp = chunkReceivedEvent.getTimestamp();
        Request request = contentScoreboard.createRequestIfNeeded(host, chunk.getRequestEvent(), chunk.getTotalChunks(), timestamp);
        request.increaseReceivedChunks();
        if (chunk.isFirstChunk()) {
            request.setFirstChunkReceivedAt(timestamp);
        }
        if (chunk.isLastChunk()) {
            request.setCompletedAt(timestamp);
        }

        Logging.logChunk(chunkReceivedEvent);
    }

    /**
     * Only the push initiator gets a record: it is sized with the cloud MTU and marked complete at
     * the request time. At any other host the push only prints a warning and is neither recorded
     * nor logged.
     */
    @Override
    public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {
        if (host == pushRequestEvent.getPushInitiatorHost()) {
            Content content = pushRequestEvent.getReferredContent();
            int chunkSize = cloud.getMtu();
            int totalChunks = TransmissionUtils.getNumberOfChunksForContent(content, chunkSize);
            PushRequest request = createRequestAtPushInitiatorHost(host, pushRequestEvent, totalChunks);
            // addContentRequest replaces any record already stored under this id at the initiator.
            contentScoreboard.addContentRequest(host, request);
            Logging.logRequest(pushRequestEvent);
        } else {
            Logging.printWarning("StatsCollector, A push request received not in push initiator host");
        }
    }

    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {
    }

    /**
     * Looks the record up without creating one, so this host must already hold a record for the
     * request id. A host with no map at all makes findRequest throw NullPointerException.
     */
    @Override
    public void onChunkTransmittedUpwards(Host host, ContentChunk chunk) {
        Request request = contentScoreboard.findRequest(host, chunk.getRequestEvent().getRequestId());
        request.increaseTransmittedChunksUpwards();
    }

    /**
     * Unlike the upward and sibling cases, this creates the record when it is missing and uses the
     * caller-supplied current time as its request time.
     */
    @Override
    public void onChunkTransmittedDownwards(Host host, ContentChunk chunk, double currentTime) {
        Request request = contentScoreboard.createRequestIfNeeded(host, chunk.getRequestEvent(), chunk.getTotalChunks(), currentTime);
        request.increaseTransmittedChunksDownwards();
    }

    /**
     * Same lookup rule as upward transmissions: the record must already exist at this host.
     */
    @Override
    public void onChunkTransmittedToSibling(Host host, ContentChunk chunk) {
        Request request = contentScoreboard.findRequest(host, chunk.getRequestEvent().getRequestId());
        request.increaseTransmittedChunksSiblings();
    }

    /**
     * Exposes the scoreboard lookup, with its null result for an unknown id and its failure for an
     * unknown host.
     */
    public Request findRequest(Host host, int requestId) {
        return contentScoreboard.findRequest(host, requestId);
    }

    @Override
    public void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent) {
    }

    @Override
    public void registerInitialMobilityEvent(List<HandoverEvent> initialMobilityEvents) {
    }

    /**
     * Two-level index, first by host and then by request id, so each host holds at most one
     * Request per id.
     */
    static class ContentRequestScoreboard {
        HashMap<Host, Map<Integer, Request>> scoreboard = new HashMap<>();

        /**
         * Returns the existing record unchanged when there is one, ignoring the new chunk count
         * and timestamp. Example: a record made at t=5.0 with 10 chunks stays at t=5.0 and 10 when
         * a later call passes t=7.0 and 12. The host map is created before findRequest runs,
         * because findRequest cannot handle a host that has no map.
         */
        Request createRequestIfNeeded(Host host, RequestEvent requestEvent, int totalChunks, double timestamp) {
            Map<Integer, Request> requestsInHost = scoreboard.computeIfAbsent(host, v -> new HashMap<>());
            Request request = findRequest(host, requestEvent.getRequestId());
            if (request == null) {
                request = createRequest(host, requestEvent, totalChunks, timestamp);
            }

            // For an existing record this stores the same object under the same key, so only a
            // newly created record changes the map.
            requestsInHost.put(request.getRequestId(), request);
            return request;
        }

        /**
         * Picks the concrete record type from the event subtype. Because of the casts, a file pull
         * needs a user-equipment initiator and a data pull needs a user-equipment destination,
         * otherwise a ClassCastException is raised. An event that is neither pull nor push yields
         * null.
         */
        private Request createRequest(Host host, RequestEvent requestEvent, int totalChunks, double timestamp) {
            Request newRequest = null;
            int requestId = requestEvent.getRequestId();
            Content referredContent = requestEvent.getReferredContent();
            if (requestEvent instanceof PullRequestEvent) {
                PullRequestEvent asPullEvent = (PullRequestEvent) requestEvent;
                Host requestingHost = asPullEvent.getPullInitiatorHost();
                Host contentLocationHost = asPullEvent.getPullDestinationHost();

                if (asPullEvent instanceof PullFileRequestEvent) {
                    newRequest = new PullFileRequest(requestId, host, (File) referredContent, timestamp, (UserEquipment) requestingHost, contentLocationHost, totalChunks);
                } else if (asPullEvent instanceof PullDataRequestEvent) {
                    newRequest = new PullDataRequest(requestId, host, (Data) referredContent, timestamp, requestingHost, (UserEquipment) contentLocationHost, totalChunks);
                } else {
                    throw new RuntimeException("Unrecognized PullRequestEvent type");
                }

            } else if (requestEvent instanceof PushRequestEvent) {
                PushRequestEvent asPushEvent = (PushRequestEvent) requestEvent;
                Host pushInitiatorHost = asPushEvent.getPushInitiatorHost();
                Host pushDestinationHost = asPushEvent.getPushDestinationHost();

                if (asPushEvent instanceof PushFileRequestEvent) {
                    newRequest = new PushFileRequest(requestId, host, (File) referredContent, timestamp, totalChunks, pushInitiatorHost, pushDestinationHost);
                } else if (asPushEvent instanceof PushDataRequestEvent) {
                    newRequest = new PushDataRequest(requestId, host, (Data) referredContent, timestamp, totalChunks, pushInitiatorHost, pushDestinationHost);
                } else {
                    throw new RuntimeException("Unrecognized PushRequestEvent type");
                }
            }

            return newRequest;
        }

        /**
         * Returns null for an unknown id at a known host. For a host with no map, the get on null
         * throws NullPointerException.
         */
        public Request findRequest(Host host, int requestId) {
            Map<Integer, Request> requestsThisHost = scoreboard.get(host);
            return requestsThisHost.get(requestId);
        }

        /**
         * Unlike createRequestIfNeeded, this replaces any record already stored under the same id.
         */
        void addContentRequest(Host host, Request request) {
            Map<Integer, Request> requestsInHost = scoreboard.computeIfAbsent(host, k -> new HashMap<>());
            requestsInHost.put(request.getRequestId(), request);
        }

        /**
         * Returns a new list on each call, empty for an unknown host. Its order follows HashMap
         * iteration and is unspecified.
         */
        public List<Request> getRequestsInHost(Host host) {
            Map<Integer, Request> requestsInHost = scoreboard.get(host);
            if (requestsInHost == null)
                return new ArrayList<>();
            return new ArrayList<>(requestsInHost.values());
        }
    }

    /**
     * Keeps the given list references as they are, without copying them.
     */
    public StatisticsCollector(CloudUnit cloud, List<EdgeServer> edgeServers, List<BaseStation> baseStations, List<UserEquipment> userEquipments) {
        this.cloud = cloud;
        this.edgeServers = edgeServers;
        this.baseStations = baseStations;
        this.userEquipments = userEquipments;
    }

    /**
     * Marks the record complete the moment the request arrives: both the first-chunk and
     * completion times equal the request time. The chunk count comes from this host's MTU, and the
     * record replaces any existing one for this id here.
     */
    private void onPullRequestReceivedAtPullDestinationHost(Host contentLocationHost, PullRequestEvent pullRequestEvent) {
        Content content = pullRequestEvent.getReferredContent();
        int chunkSize = contentLocationHost.getMtu();
        int totalChunks = TransmissionUtils.getNumberOfChunksForContent(content, chunkSize);

        PullRequest request = createPullRequestAtDestinationHost(contentLocationHost, pullRequestEvent, totalChunks);
        double timestamp = pullRequestEvent.getTimestamp();
        request.setFirstChunkReceivedAt(timestamp);
        request.setCompletedAt(timestamp);
        contentScoreboard.addContentRequest(contentLocationHost, request);
    }

    /**
     * Sizes the record with the cloud's MTU rather than the initiator's. Only the request time is
     * set here; first-chunk and completion times come later from onChunkReceived, which finds this
     * same record.
     */
    private void onPullRequestReceivedAtPullInitiatorHost(Host requestingHost, PullRequestEvent pullRequestEvent) {
        Content content = pullRequestEvent.getReferredContent();
        int chunkSize = cloud.getMtu();
        int totalChunks = TransmissionUtils.getNumberOfChunksForContent(content, chunkSize);

        PullRequest request = createRequestAtPullInitiatorHost(requestingHost, pullRequestEvent, totalChunks);
        contentScoreboard.addContentRequest(requestingHost, request);
    }

    /**
     * Both the current host and the content location are the destination host. A file pull casts
     * the initiator to UserEquipment and a data pull casts the destination, so any other host type
     * raises ClassCastException.
     */
    private PullRequest createPullRequestAtDestinationHost(Host contentLocationHost, PullRequestEvent requestEvent, int totalChunks) {
        Content content = requestEvent.getReferredContent();
        double requestTimestamp = requestEvent.getTimestamp();
        Host requestingHost = requestEvent.getPullInitiatorHost();

        PullRequest request;
        if (requestEvent instanceof PullFileRequestEvent) {
            request = new PullFileRequest(
                    requestEvent.getRequestId(),
                    contentLocationHost,
                    (File) content,
                    requestTimestamp,
                    (UserEquipment) requestingHost,
                    contentLocationHost,
                    totalChunks);
        } else if (requestEvent instanceof PullDataRequestEvent) {
            request = new PullDataRequest(
                    requestEvent.getRequestId(),
                    contentLocationHost,
                    (Data) content,
                    requestTimestamp,
                    requestingHost,
                    (UserEquipment) contentLocationHost,
                    totalChunks);
        } else {
            throw new RuntimeException("Unknown request type");
        }
        return request;
    }

    /**
     * Mirrors the destination version, but with the initiator as the current host and the event's
     * destination as the content location; the same UserEquipment casts apply.
     */
    private PullRequest createRequestAtPullInitiatorHost(Host requestingHost, PullRequestEvent requestEvent, int totalChunks) {
        Content content = requestEvent.getReferredContent();
        double requestTimestamp = requestEvent.getTimestamp();
        Host contentLocationHost = requestEvent.getPullDestinationHost();

        PullRequest request;
        if (requestEvent instanceof PullFileRequestEvent) {
            request = new PullFileRequest(
                    requestEvent.getRequestId(),
                    requestingHost,
                    (File) content,
                    requestTimestamp,
                    (UserEquipment) requestingHost,
                    contentLocationHost,
                    totalChunks
            );
        } else if (requestEvent instanceof PullDataRequestEvent) {
            request = new PullDataRequest(requestEvent.getRequestId(),
                    requestingHost,
                    (Data) content,
                    requestTimestamp,
                    requestingHost,
                    (UserEquipment) contentLocationHost,
                    totalChunks);
        } else {
            throw new RuntimeException("Unknown request type");
        }
        return request;
    }


    /**
     * Builds the push record at its initiator with no UserEquipment casts. It then stamps the
     * first-chunk and completion times with the event timestamp, which is the same value as
     * requestTimestamp, so all three times are equal.
     */
    private PushRequest createRequestAtPushInitiatorHost(Host pushInitiatorHost, PushRequestEvent pushEvent, int totalChunks) {
        Content content = pushEvent.getReferredContent();
        double requestTimestamp = pushEvent.getTimestamp();
        Host pushDestinationHost = pushEvent.getPushDestinationHost();
        int requestId = pushEvent.getRequestId();

        PushRequest request;
        if (pushEvent instanceof PushFileRequestEvent) {
            request = new PushFileRequest(requestId,
                    pushInitiatorHost,
                    (File) content,
                    requestTimestamp,
                    totalChunks,
                    pushInitiatorHost,
                    pushDestinationHost);
        } else if (pushEvent instanceof PushDataRequestEvent) {
            request = new PushDataRequest(requestId,
                    pushInitiatorHost,
                    (Data) content,
                    requestTimestamp,
                    totalChunks,
                    pushInitiatorHost,
                    pushDestinationHost);
        } else {
            throw new RuntimeException("Unknown request type");
        }

        double timestamp = pushEvent.getTimestamp();
        request.setFirstChunkReceivedAt(timestamp);
        request.setCompletedAt(timestamp);

        return request;
    }

    public CloudUnit getCloud() {
        return cloud;
    }

    public List<EdgeServer> getEdgeServers() {
        return edgeServers;
    }

    public List<UserEquipment> getUserEquipments() {
        return userEquipments;
    }

    /**
     * Returns the live scoreboard object, not a copy.
     */
    public ContentRequestScoreboard getContentScoreboard() {
        return contentScoreboard;
    }
}
