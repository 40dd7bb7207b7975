package core.processingchain.preprocessors.pool;

import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

/**
 * Outcome of a pull request: the requested content, with the pull request as original event.
 */
public class PPOutcomePullRequest extends PPOutcome {

    public PPOutcomePullRequest(int appId, Object outcome, double timestamp, BaseMetadata metadata,
                                ObservableTestbedEvent originalEvent) {
        // Only the class differs from PPOutcome, and detectors are picked by exact class.
        super(appId, outcome, timestamp, metadata, originalEvent);
    }
}
