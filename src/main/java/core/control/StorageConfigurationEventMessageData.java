package core.control;

/**
 * Gives an edge server the app's new available space decided by the cloud; the message itself is a
 * small fixed size.
 */
public class StorageConfigurationEventMessageData extends MessageData {

    private final int appId;
    private final long newAvailableSpace;

    public StorageConfigurationEventMessageData(int appId, long newAvailableSpace, double timestamp) {
        // The message size is fixed at 1024, independent of newAvailableSpace. That value is the
        // new space itself, not a change.
        super(1024L, timestamp);
        this.appId = appId;
        this.newAvailableSpace = newAvailableSpace;
    }

    public int getAppId() {
        return appId;
    }

    public long getNewAvailableSpace() {
        return newAvailableSpace;
    }
}
