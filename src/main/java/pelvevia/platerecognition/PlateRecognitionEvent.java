package pelvevia.platerecognition;

import core.processingchain.events.ApplicationEvent;
import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * Raised for a camera image that went through plate recognition; the referred content is that
 * image.
 */
public class PlateRecognitionEvent extends ApplicationEvent {

    public PlateRecognitionEvent(int appId, Host detectingHost, PPOutcome ppOutcome, SolutionEventMetadata metadata,
                                 double timestamp, Content cameraImage) {
        // Every argument goes to ApplicationEvent unchanged. The metadata may be null, as
        // EventDetectorPlateRecognition passes it.
        super(appId, detectingHost, ppOutcome, metadata, timestamp, cameraImage);
    }
}
