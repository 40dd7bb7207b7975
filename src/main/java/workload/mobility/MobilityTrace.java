/*
 * Pairs a UE id with its location fixes; MobilityMapper builds one per Random Waypoint node, using
 * the node index as the id. The list is stored as passed, not copied.
 */
package workload.mobility;

import edu.evlabex.network.devices.LocationFix;

import java.util.List;

/**
 * The time-ordered location fixes of one UE.
 */
public class MobilityTrace {

    private final int userEquipmentId;
    private final List<LocationFix> locationFixes;

    public MobilityTrace(int userEquipmentId, List<LocationFix> locationFixes) {
        this.userEquipmentId = userEquipmentId;
        this.locationFixes = locationFixes;
    }

    public int getUserEquipmentId() {
        return userEquipmentId;
    }

    public List<LocationFix> getLocationFixes() {
        return locationFixes;
    }
}
