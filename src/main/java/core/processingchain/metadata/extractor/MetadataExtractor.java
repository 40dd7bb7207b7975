package core.processingchain.metadata.extractor;

import core.processingchain.metadata.pool.BaseMetadata;

/**
 * Describes one entity of type T (app, request, received content, detected event) as metadata.
 */
public interface MetadataExtractor<T> {

    /**
     * Each call describes one entity, and T fixes which kind it accepts.
     */
    BaseMetadata extractMetadata(T entity);
}
