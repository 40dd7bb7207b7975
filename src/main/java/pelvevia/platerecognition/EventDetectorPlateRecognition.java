package pelvevia.platerecognition;

import core.context.ContextAPI;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.detectors.BaseEventDetector;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

/**
 * Raises a plate recognition event for the camera image held by the preprocessing outcome.
 */
public class EventDetectorPlateRecognition extends BaseEventDetector<PPOutcomePlateRecognition> {

    @Override
    public SolutionEvent execute(ContextAPI contextAPI, Host host, PPOutcomePlateRecognition ppOutcome) {
        // The cast relies on PreProcessorPlateRecognition putting the received CameraData content
        // into the outcome.
        Content cameraImage = (Content) ppOutcome.getOutcome();
        // Fixed 150 microsecond detection delay, as for popularity events.
        double eventTimestamp = ppOutcome.getTimestamp() + 150e-6;
        Logging.printInfo(String.format("EventDetectorPlateRecognition: %s %s. Plate recognition event for %s @ %s",
                host.getTypeAsString(), host.getId(), cameraImage.getDescription(), eventTimestamp));
        // No metadata is passed. The image goes in as the event's referred content. A timestamp of
        // 2.0 gives 2.00015.
        return new PlateRecognitionEvent(ppOutcome.getAppId(), host, ppOutcome, null, eventTimestamp, cameraImage);
    }
}
