/*
 * Builds the metadata of each received content event from the event's application id alone; the
 * received content itself is not read.
 */
package pelvevia.platerecognition;

import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;

import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;

/**
 * Metadata of content received by the plate recognition app.
 */
public class ContentMetadataExtractorPlateRecognition implements MetadataExtractor<ContentReceivedEvent> {

    @Override
    public BaseMetadata extractMetadata(ContentReceivedEvent contentReceivedEvent) {
        return new BaseMetadata(contentReceivedEvent.getAppId());
    }
}
