package pelvevia.platerecognition;

import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.metadata.pool.SolutionEventMetadata;

/**
 * Metadata of a plate recognition event: the reception of the camera image it was read from.
 */
public class EventMetadataExtractorPlateRecognition implements MetadataExtractor<PlateRecognitionEvent> {

    @Override
    public BaseMetadata extractMetadata(PlateRecognitionEvent plateRecognitionEvent) {
        // Carries the app id and the testbed event the detection came from.
        return new SolutionEventMetadata(plateRecognitionEvent.getAppId(), plateRecognitionEvent.getTestbedEvent());
    }
}
