/*
 * Keeps one routing entry per user equipment in a hash map and lets callers replace the
 * base-station or edge-server part of an existing entry in place. Lookups depend on how
 * UserEquipment defines equals and hashCode.
 */
package edu.evlabex.core.transport.routing;

import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.UserEquipment;

import java.util.HashMap;
import java.util.Map;

public class RoutingTable {
    Map<UserEquipment, RoutingEntry> routingTable;

    public RoutingTable() {
        this.routingTable = new HashMap<>();
    }

    public void addEntryForUE(UserEquipment userEquipment, RoutingEntry routingEntry) {
        // Adding an entry for a user equipment that is already present replaces its old entry.
        this.routingTable.put(userEquipment, routingEntry);
    }

    public RoutingEntry getEntryForUe(UserEquipment userEquipment) {
        return routingTable.get(userEquipment);
    }

    public void updateBsPartForUserEquipment(UserEquipment userEquipment, BaseStation targetBS) {
        // Both update methods need an existing entry: for an unknown user equipment the lookup
        // returns null and the next call throws a NullPointerException.
        RoutingEntry entryForUe = getEntryForUe(userEquipment);
        entryForUe.updateBaseStationPart(targetBS);
    }

    public void updateEdgePartForUserEquipment(UserEquipment userEquipment, EdgeServer targetES) {
        RoutingEntry entryForUe = getEntryForUe(userEquipment);
        entryForUe.updateEdgeServerPart(targetES);
    }
}
