package core.processingchain.preprocessors;

import core.processingchain.metadata.pool.BaseMetadata;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

/**
 * What a preprocessor made of a testbed event, at the processing time. Detectors are chosen by the
 * exact class of the outcome.
 */
public class PPOutcome {

    private final int appId;
    /**
     * This value is untyped and readers cast it; detectors are chosen by the class of the
     * PPOutcome, not by this value.
     */
    private final Object outcome;
    /**
     * This is the processing time handed to the preprocessor, not the testbed event's own time.
     */
    private final double timestamp;
    private final BaseMetadata metadata;
    private final ObservableTestbedEvent originalEvent;

    public PPOutcome(int appId, Object outcome, double timestamp, BaseMetadata metadata,
                     ObservableTestbedEvent originalEvent) {
        this.appId = appId;
        this.outcome = outcome;
        this.timestamp = timestamp;
        this.metadata = metadata;
        this.originalEvent = originalEvent;
    }

    public int getAppId() {
        return appId;
    }

    public Object getOutcome() {
        return outcome;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public ObservableTestbedEvent getObservableTestbedEvent() {
        return originalEvent;
    }
}
