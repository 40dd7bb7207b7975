package pelvevia.platerecognition;

import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;

//TODO: Add any attributes your application might need to parse the Outcome of the module (e.g.,
// face location within a frame)

public class PPOutcomePlateRecognition extends PPOutcome {

    /**
     * All arguments go to PPOutcome unchanged; this subclass adds no state of its own.
     */
    public PPOutcomePlateRecognition(int appId, Object outcome, double timestamp, BaseMetadata metadata,
            ObservableTestbedEvent originalEvent) {
        super(appId, outcome, timestamp, metadata, originalEvent);
    }
}
