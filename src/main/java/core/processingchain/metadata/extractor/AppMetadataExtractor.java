package core.processingchain.metadata.extractor;

import core.app.App;
import core.processingchain.metadata.pool.BaseMetadata;

/**
 * Metadata of an app registered at a pipeline.
 */
public class AppMetadataExtractor implements MetadataExtractor<App> {

    @Override
    public BaseMetadata extractMetadata(App app) {
        // Only the app id is kept, and a new object is built on each call.
        return new BaseMetadata(app.getAppId());
    }
}
