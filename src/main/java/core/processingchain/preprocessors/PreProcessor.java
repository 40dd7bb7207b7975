package core.processingchain.preprocessors;

import core.app.App;
import core.processingchain.metadata.pool.BaseMetadata;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

/**
 * Turns a testbed event of the type it is registered for into an outcome, or into null when there
 * is nothing to detect. The metadata may be null.
 */
public interface PreProcessor {

    /**
     * Callers must handle a null result, and metadata may be null as well.
     */
    PPOutcome execute(App app, ObservableTestbedEvent event, BaseMetadata metadata, double currentTime);
}
