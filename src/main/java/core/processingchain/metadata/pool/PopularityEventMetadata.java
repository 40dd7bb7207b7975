package core.processingchain.metadata.pool;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

/**
 * Metadata of a popularity event; highPopularity is false when the content stopped being popular.
 */
public class PopularityEventMetadata extends SolutionEventMetadata {

    /**
     * True for a rise in popularity, false for a drop; fixed at construction.
     */
    private final boolean highPopularity;

    public PopularityEventMetadata(int appId, ObservableTestbedEvent testbedEvent, boolean highPopularity) {
        super(appId, testbedEvent);
        this.highPopularity = highPopularity;
    }
}
