/*
 * Keeps only the request's app id; the content, hosts and timestamp of the request are not
 * recorded in the metadata.
 */
package core.processingchain.metadata.extractor;

import core.processingchain.metadata.pool.BaseMetadata;

import edu.evlabex.core.events.simulationevents.RequestEvent;

/**
 * Metadata of a request handed to the pipeline.
 */
public class RequestMetadataExtractor implements MetadataExtractor<RequestEvent> {

    @Override
    public BaseMetadata extractMetadata(RequestEvent requestEvent) {
        return new BaseMetadata(requestEvent.getAppId());
    }
}
