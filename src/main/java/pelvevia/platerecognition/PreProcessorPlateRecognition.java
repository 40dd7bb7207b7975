package pelvevia.platerecognition;

import core.app.App;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.preprocessors.PPOutcome;
import core.processingchain.preprocessors.PreProcessor;

import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.entities.Content;

/**
 * Prepares received camera images for plate recognition; the outcome holds the image that
 * arrived. Any other received content yields no outcome.
 */
public class PreProcessorPlateRecognition implements PreProcessor {

    @Override
    public PPOutcome execute(App app, ObservableTestbedEvent event, BaseMetadata metadata, double currentTime) {
        // The cast needs a ContentReceivedEvent; any other event type throws ClassCastException.
        Content content = ((ContentReceivedEvent) event).getReferredContent();
        if (!(content instanceof CameraData)) {
            // Null means no outcome. A null content also lands here, since instanceof is false for
            // null.
            return null;
        }
        return new PPOutcomePlateRecognition(event.getAppId(), content, currentTime, metadata, event);
    }
}
