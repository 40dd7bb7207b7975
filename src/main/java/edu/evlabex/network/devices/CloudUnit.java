package edu.evlabex.network.devices;

import edu.evlabex.core.PrefetchManager;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;

import java.util.List;

/**
 * Root of the hierarchy; its children are the edge servers and it has no parent.
 */
public class CloudUnit extends AdvancedHost implements PrefetchManager {

    public CloudUnit(int id, long storage, Location location, int mtu) {
        super(id, storage, location, mtu);
        // The cloud is its own prefetch manager (a lambda here would break the deep clone of apps).
        this.setPrefetchManager(this);
    }

    /**
     * Prefetch requests are addressed to the cloud and are handed straight to the events broker.
     */
    @Override
    public void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent) {
        Simulation.getInstance().getEventsBroker().onPrefetchRequestReceived(host, prefetchRequestEvent);
    }

    @Override
    public void addChunksForTransmissionToChild(Host nextHopHost, RequestEvent requestEvent, int totalChunks, int chunkSize) {
        // Downlink from the cloud only goes to an edge server.
        if (nextHopHost instanceof EdgeServer) {
            // Chunk numbers run from 0 to totalChunks-1; a totalChunks of 0 or less queues nothing
            // and does not throw.
            for (int chunkNum = 0; chunkNum < totalChunks; chunkNum++) {
                downlinkChunksBuffer.addToBuffer(nextHopHost, new ContentChunk(requestEvent, chunkNum, totalChunks, chunkSize));
            }
        }
        else {
            throw new RuntimeException(String.format("NextHop for downlink should be an ES (An %s was specified)",
                    nextHopHost.getTypeAsString()));
        }
    }

    @Override
    public void setParentUnit(Host newParent) {
        // This always throws, so code that assigns parents to every host must skip the cloud.
        throw new RuntimeException("The Cloud Unit is the root and has no parent");
    }

    @Override
    public void setChildrenUnits(List<Host> newChildren) {
        // Every child is checked before assignChildren is called, so one wrong type rejects the
        // whole list and assigns none of it.
        for (Host host : newChildren) {
            if (!(host instanceof EdgeServer)) {
                throw new IllegalArgumentException("One of the new children is not of type EdgeServer");
            }
        }
        this.assignChildren(newChildren);
    }

    /**
     * A base station never changes edge server, so its parent is the answer.
     */
    public EdgeServer findEdgeServerForBS(BaseStation targetBS) {
        // A base station without a parent gives null; a parent of another type throws
        // ClassCastException.
        return (EdgeServer) targetBS.getParentUnit();
    }

    public void updateEdgeServerPartInRoutingTable(UserEquipment userEquipment, EdgeServer targetES) {
        // The route is changed in the simulation-wide routing table, not in any table held by the
        // cloud.
        Simulation.getInstance().getNetworkArchitecture().getRoutingTable()
                .updateEdgePartForUserEquipment(userEquipment, targetES);
    }

    public void reSendChunksFromSourceES(EdgeServer targetES, List<ContentChunk> pendingChunksInSourceES) {
        // With an empty list nothing is queued and no sending is started.
        if (pendingChunksInSourceES.size() > 0) {
            // The chunks are queued before sending starts, so the send after the handover finds
            // them in the buffer.
            addChunksToDownlinkBuffer(targetES, pendingChunksInSourceES);
            sendChunksDownwardsAfterHandover();
        }
    }

    @Override
    public String toString() {
        return String.format("CloudUnit %s with %s children ESs", this.id, this.childrenUnits.size());
    }

    @Override
    public String getTypeAsString() {
        // This label must match an entry in StatisticsCalculator.HOST_KINDS, or the cloud's
        // traffic drops out of the statistics.
        return "Cloud";
    }
}
