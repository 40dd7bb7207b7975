package edu.evlabex.entities;

/**
 * Content created during the run (sensor readings, control messages), stamped with its creation
 * time.
 */
public abstract class Data extends Content {

    private final double timestamp;

    public Data(long size, double timestamp, boolean cachable) {
        super(null, size, cachable);
        this.timestamp = timestamp;
        // Default label; IoTData replaces it with the path of its source UE.
        this.URI = getClass().getSimpleName() + "@" + timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }
}
