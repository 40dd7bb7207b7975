package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.File;
import edu.evlabex.network.devices.Host;

/**
 * Asks the cloud to place a file, at prefetchTimestamp, on the edge servers with the given ids, or
 * (targetingEdgeServers false) on the edge servers the UEs with the given ids are expected under.
 * Neither a pull nor a push: it moves no chunks itself.
 */
public class PrefetchRequestEvent extends RequestEvent {

    private final int[] destinationHostsIds;
    private final boolean targetingEdgeServers;
    /**
     * The time the file should be in place, kept apart from the event timestamp.
     */
    private final double prefetchTimestamp;

    public PrefetchRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, Host prefetchInitiatorHost,
                                double timestamp, File fileToPrefetch, int[] destinationHostsIds,
                                boolean targetingEdgeServers, double prefetchTimestamp) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, fileToPrefetch);
        this.destinationHostsIds = destinationHostsIds;
        this.targetingEdgeServers = targetingEdgeServers;
        this.prefetchTimestamp = prefetchTimestamp;
    }

    public File getFileToPrefetch() {
        // The constructor only takes a File, so this cast always succeeds.
        return (File) getReferredContent();
    }

    public int[] getDestinationHostsIds() {
        // These are edge server ids when targetingEdgeServers is true, and UE ids otherwise. The
        // array is kept as passed.
        return destinationHostsIds;
    }

    public boolean isTargetingEdgeServers() {
        return targetingEdgeServers;
    }

    public double getPrefetchTimestamp() {
        return prefetchTimestamp;
    }

    // The destinations are named by id, not by a single host.
    @Override
    public Host getContentDestinationHost() {
        return null;
    }
}
