/*
 * Pairs a user equipment id with the edge server id and location fix recorded for it, all set in
 * the constructor and read back through getters.
 */
package core.mobility;

import edu.evlabex.network.devices.LocationFix;

public class SpatioTemporalRecord {
    private int ueId;
    private int edgeServerId;
    private LocationFix locationFix;

    public SpatioTemporalRecord(int ueId, int edgeServerId, LocationFix locationFix) {
        this.ueId = ueId;
        this.edgeServerId = edgeServerId;
        this.locationFix = locationFix;
    }

    public LocationFix getLocationFix() {
        return locationFix;
    }

    public int getEdgeServerId() {
        return edgeServerId;
    }

    public int getUeId() {
        return ueId;
    }
}
