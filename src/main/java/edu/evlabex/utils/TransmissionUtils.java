package edu.evlabex.utils;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.TestbedEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.routing.RoutingEntry;
import edu.evlabex.core.transport.routing.RoutingTable;
import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.RelayingHost;
import edu.evlabex.network.devices.UserEquipment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransmissionUtils {

    /**
     * This arbitrary value represents the fact that an entity is transmitting data TOWARDS THE
     * ROOT of the network hierarchy; that is, moving from a lower to an upper level.
     * Each entity is assigned a level in the network. The cloud is the highest, the access
     * points the lowest and the base stations and edge servers are in between.
     */
    public static final int UPWARDS_DIRECTION = -1;

    /**
     * This arbitrary value represents the fact that an entity is transmitting data AWAY FROM
     * THE ROOT of the network hierarchy; that is, moving from an upper to a lower level.
     */
    public static final int DOWNWARDS_DIRECTION = 1;

    /**
     * This arbitrary value represents the fact that an entity is transmitting data between two
     * entities at the same level in the network.
     */
    public static final int SAME_LEVEL_DIRECTION = 0;

    /**
     * Determines the time at which the given content is to be received at the given
     * destination and packages it into an event of the type {@link TestbedEvent}.
     *
     * @param originHost        The origin of the transmission.
     * @param destinationHost   The destination of the transmission.
     * @param transmissionDelay The transmission delay of the content sent by 'origin'.
     * @param chunk             The content chunk being transmitted.
     * @return The generated event.
     */
    public static TestbedEvent createEventForChunk(Host originHost, Host destinationHost, double transmissionDelay, ContentChunk chunk) {

        // Reception time is absolute simulation time, the current clock plus the delay, so the
        // event fires once the chunk has fully arrived.
        double receptionTime = Simulation.getInstance().getCurrentTime() + transmissionDelay;
        return new ChunkReceivedEvent(originHost, destinationHost, receptionTime, chunk);

    }

    /**
     * Determines the number of chunks required for the given content entity.
     *
     * @param referredContent The content entity that is referred by the content chunks
     *                        that must be created.
     * @param chunkSize       The maximum size of each chunk.
     * @return The number of chunks required for the given content entity.
     */
    public static int getNumberOfChunksForContent(Content referredContent, double chunkSize) {

        // Content size is taken to be in bytes and chunkSize in bits, so the size is multiplied by
        // 8 before dividing. Any remainder rounds up into one more, partial chunk: 1000 bytes with
        // 3000-bit chunks gives ceil(8000 / 3000) = 3. A size of zero gives zero chunks.
        return (int) Math.ceil(referredContent.getSize() * 8L / chunkSize);

    }

    /**
     * Fuses several lists of chunks into one, ordered by request and by chunk number.
     *
     * @param lists Lists of pending chunks per request.
     * @return A list with the fused lists.
     */
    @SafeVarargs
    public static List<ContentChunk> fuseListsOfChunks(List<ContentChunk> ...lists) {

        // Chunks are grouped by the id of the request that produced them, so chunks of one request
        // stay together even when they arrive spread across several input lists.
        Map<Integer, List<ContentChunk>> chunksPerRequest = new HashMap<>();

        for(List<ContentChunk> list : lists) {
            for(ContentChunk contentChunk : list) {
                int requestId = contentChunk.getRequestEvent().getRequestId();
                List<ContentChunk> chunksThisRequest = chunksPerRequest.get(requestId);
                // The first chunk seen for a request creates its list; the put below then stores
                // it under that id.
                if(chunksThisRequest == null)
                    chunksThisRequest = new ArrayList<>();
                chunksThisRequest.add(contentChunk);
                chunksPerRequest.put(requestId, chunksThisRequest);
            }
        }

        // HashMap iteration order is unspecified, so the request ids are sorted ascending to give
        // a stable output order of lowest request id first.
        List<Integer> sortedRequestIds = new ArrayList<>(chunksPerRequest.keySet());
        sortedRequestIds.sort(Comparator.comparingInt(o -> o));

        List<ContentChunk> mergedChunks = new ArrayList<>();

        for(int requestId : sortedRequestIds) {
            List<ContentChunk> chunksThisRequest = chunksPerRequest.get(requestId);
            // Inside a request, chunks are ordered by chunk number no matter which input list they
            // came from. Duplicate chunks are kept, not merged.
            chunksThisRequest.sort(Comparator.comparingInt(ContentChunk::getChunkNumber));
            mergedChunks.addAll(chunksThisRequest);
        }

        return mergedChunks;
    }

    /**
     * Finds the next hop for the transmission of a chunk of data downlink. This is not the ultimate destination of the chunk, but
     * the next immediate entity to transmit the chunk to. The term "downlink" refers to the fact that the transmission, overall, is
     * intended for the user equipment.
     *
     * @param userEquipment The ultimate destination of the transmission.
     * @param currentHost   The entity transmitting the data.
     * @return The entity for which the transmission of data is intended. This value can be null, if the transmission cannot be carried on.
     */


    public static Host findNextHopForChunkDownlink(UserEquipment userEquipment, Host currentHost) {

        // The route to a UE is read from the routing table at call time, so a UE that has moved is
        // reached through its current route.
        RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
        RoutingEntry routingEntryForUE = routingTable.getEntryForUe(userEquipment);

        // Each tier returns the next tier of the route: cloud to edge server, edge server to base
        // station. Any other host, such as a base station, hands the chunk to the UE part of the
        // route.
        if (currentHost instanceof CloudUnit)
            return routingEntryForUE.getEdgeServerPartInRoute();

        if(currentHost instanceof EdgeServer)
            return routingEntryForUE.getBaseStationPartInRoute();

        return routingEntryForUE.getUserEquipmentPartInRoute();
    }

    /**
     * Propagates a pull request to the parent unit of the current host, by creating a new event, modifying the origin
     * and target locations and the transmission delay. The rest of the parameters of the event remain the same.
     *
     * @param currentHost  The current host.
     * @param requestEvent The pull request event.
     */
    public static void propagatePullRequestToParent(Host currentHost, PullRequestEvent requestEvent) {

        Host nextHop = currentHost.getParentUnit();
        double txTime = currentHost.calculateTxTimeToParent(currentHost.getMtu());

        //Make sure that any event gets posted with a slightly different timestamp.
        txTime += 0.000000001;


        TestbedEvent newEvent = requestEvent.createEventForNextHop(nextHop, txTime);
        Simulation.getInstance().postEvent(newEvent);
    }


    /**
     * Propagates a pull request to a specific child, by creating a new event, modifying the origin
     * and target locations and the transmission delay. The rest of the parameters of the event remain the same.
     *
     * @param currentHost  The current host.
     * @param child        The child the request is propagated to.
     * @param requestEvent The pull request event.
     */
    public static void propagatePullRequestToChild(RelayingHost currentHost, Host child, PullRequestEvent requestEvent) {

        // The delay is that of sending one MTU-sized message to the child, the same as the parent
        // case.
        double txTime = currentHost.calculateTxTimeToChild(child, currentHost.getMtu());

        //Make sure that any event gets posted with a slightly different timestamp.
        txTime += 0.000000001;

        PullRequestEvent newEvent = requestEvent.createEventForNextHop(child, txTime);
        Simulation.getInstance().postEvent(newEvent);
    }
}
