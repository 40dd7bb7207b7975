package core.control;

import edu.evlabex.network.devices.Host;

/**
 * Reports an app's storage balance at an edge server to the cloud. The data volume is the signed
 * balance (positive when space was released); the message itself is a small fixed size.
 */
public class StorageChangeEventMessageData extends MessageData {

    private final Host sourceHost;
    private final int appId;
    private final long storageBalance;
    private final boolean isSpaceReduced;

    public StorageChangeEventMessageData(Host sourceHost, int appId, long storageBalance, boolean isSpaceReduced,
                                         double timestamp) {
        // The message size is always 1024, whatever the balance.
        super(1024L, timestamp);
        this.sourceHost = sourceHost;
        this.appId = appId;
        this.storageBalance = storageBalance;
        this.isSpaceReduced = isSpaceReduced;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * This is the signed balance, not the message size: 4096 means 4096 bytes were released.
     */
    public long getDataVolume() {
        return storageBalance;
    }

    @Override
    public String getDescription() {
        // Only the magnitude is printed, and isSpaceReduced supplies the direction. For example,
        // -2048 with isSpaceReduced true reads "space reduced by 2048 bytes".
        return String.format("space %s by %s bytes for app %s at %s %s", isSpaceReduced ? "reduced" : "released",
                Math.abs(storageBalance), appId, sourceHost.getTypeAsString(), sourceHost.getId());
    }
}
