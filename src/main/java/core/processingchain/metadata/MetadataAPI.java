/*
 * Collects metadata in a list in insertion order; duplicates are kept, since nothing checks for an
 * existing entry.
 */
package core.processingchain.metadata;

import core.processingchain.metadata.pool.BaseMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata pool of one host's pipeline.
 */
public class MetadataAPI {

    private final List<BaseMetadata> metadataPool = new ArrayList<>();

    public void addMetadata(BaseMetadata metadata) {
        metadataPool.add(metadata);
    }
}
