/*
 * Never returns null, so every push request yields an outcome stamped with the processing time
 * rather than the request's own time.
 */
package core.processingchain.preprocessors.pool;

import core.app.App;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.preprocessors.PPOutcome;
import core.processingchain.preprocessors.PreProcessor;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;

/**
 * Turns a push request into a plain outcome naming the pushed content.
 */
public class PreProcessorPushRequest implements PreProcessor {

    @Override
    public PPOutcome execute(App app, ObservableTestbedEvent event, BaseMetadata metadata, double currentTime) {
        // A plain PPOutcome, not PPOutcomePullRequest: since detectors match the exact outcome
        // class, those for pull outcomes do not fire on pushes; the cast needs a RequestEvent.
        return new PPOutcome(event.getAppId(), ((RequestEvent) event).getReferredContent(), currentTime, metadata,
                event);
    }
}
