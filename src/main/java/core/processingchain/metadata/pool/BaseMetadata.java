package core.processingchain.metadata.pool;

/**
 * Metadata of the app it belongs to; subclasses describe detected events.
 */
public class BaseMetadata {

    /**
     * This field is final, so the metadata stays tied to one app.
     */
    private final int appId;

    public BaseMetadata(int appId) {
        this.appId = appId;
    }
}
