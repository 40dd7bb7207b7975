/*
 * Never returns null, so every pull request yields an outcome; its timestamp is the processing
 * time, not the request's own.
 */
package core.processingchain.preprocessors.pool;

import core.app.App;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.preprocessors.PPOutcome;
import core.processingchain.preprocessors.PreProcessor;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;

/**
 * Turns a pull request into an outcome naming the requested content.
 */
public class PreProcessorPullRequest implements PreProcessor {

    @Override
    public PPOutcome execute(App app, ObservableTestbedEvent event, BaseMetadata metadata, double currentTime) {
        // The cast fails with ClassCastException for any event that is not a RequestEvent;
        // building PPOutcomePullRequest rather than PPOutcome lets detectors matched on that exact
        // class pick it up.
        return new PPOutcomePullRequest(event.getAppId(), ((RequestEvent) event).getReferredContent(), currentTime,
                metadata, event);
    }
}
