package edu.evlabex.network.devices;

import java.io.Serializable;

/**
 * A point on the map. Despite their names, latitude and longitude are plain x and y in map
 * units, so distances are Euclidean.
 */
public class Location implements Serializable {

    /**
     * Both coordinates are final, so a location never changes after it is built.
     */
    protected final double latitude;
    protected final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double distanceTo(Location other) {
        // Math.hypot avoids overflow in the intermediate squares; (0,0) to (3,4) gives 5.
        return Math.hypot(latitude - other.latitude, longitude - other.longitude);
    }
}
