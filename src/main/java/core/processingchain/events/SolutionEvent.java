package core.processingchain.events;

import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * Something the solution learned at a host about a content item: a detected event or a completed
 * request. The metadata is attached after detection.
 */
public abstract class SolutionEvent {

    private final int appId;
    private final Host detectingHost;
    private final PPOutcome ppOutcome;
    /**
     * This is the only mutable field, so metadata can be attached after detection; every other
     * field stays fixed.
     */
    private SolutionEventMetadata metadata;
    private final double timestamp;
    private final Content referredContent;

    public SolutionEvent(int appId, Host detectingHost, PPOutcome ppOutcome, SolutionEventMetadata metadata,
                         double timestamp, Content referredContent) {
        this.appId = appId;
        this.detectingHost = detectingHost;
        this.ppOutcome = ppOutcome;
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.referredContent = referredContent;
    }

    public int getAppId() {
        return appId;
    }

    public Host getDetectingHost() {
        return detectingHost;
    }

    /**
     * The testbed event whose preprocessing outcome raised this event.
     */
    public ObservableTestbedEvent getTestbedEvent() {
        // A RequestCompletedEvent has no outcome, so calling this on one throws
        // NullPointerException.
        return ppOutcome.getObservableTestbedEvent();
    }

    public void setMetadata(SolutionEventMetadata metadata) {
        // This replaces any earlier metadata, including the one given at construction.
        this.metadata = metadata;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public Content getReferredContent() {
        return referredContent;
    }
}
