package core.processingchain.metadata.pool;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

/**
 * Metadata of a detected solution event: the testbed event it was detected from.
 */
public class SolutionEventMetadata extends BaseMetadata {

    /**
     * Stored as given, so a null passed in is kept; it is never replaced afterwards.
     */
    private final ObservableTestbedEvent testbedEvent;

    public SolutionEventMetadata(int appId, ObservableTestbedEvent testbedEvent) {
        super(appId);
        this.testbedEvent = testbedEvent;
    }
}
