package core.processingchain.metadata;

/**
 * What a metadata extractor describes: the app, a request, received content or a detected event.
 */
public enum MetadataType {
    /**
     * Reordering these constants changes their ordinal values and compareTo results.
     */
    APP_METADATA,
    REQUEST_METADATA,
    CONTENT_METADATA,
    INTERNAL_EVENT_METADATA
}
