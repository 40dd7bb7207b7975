/*
 * A Location that also carries a timestamp, printed as "(latitude, longitude @ timestamp)".
 */
package edu.evlabex.network.devices;

public class LocationFix extends Location {

    private final double timestamp;

    public LocationFix(double latitude, double longitude, double timestamp) {
        super(latitude, longitude);
        this.timestamp = timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return String.format("(%s, %s @ %s)", latitude, longitude, timestamp);
    }
}
