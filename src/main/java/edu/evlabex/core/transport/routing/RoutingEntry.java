package edu.evlabex.core.transport.routing;

import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.UserEquipment;

/**
 * The route from the cloud down to one UE; handovers update the base station and edge server parts in
 * place. The cloud is the same for every route, so it is not kept.
 */
public class RoutingEntry {

    private EdgeServer edgeServer;
    private BaseStation baseStation;
    /**
     * Final, so a route always belongs to the same UE; only the parts above it move.
     */
    private final UserEquipment userEquipment;

    public RoutingEntry(CloudUnit cloud, EdgeServer edgeServer, BaseStation baseStation, UserEquipment userEquipment) {
        this.edgeServer = edgeServer;
        this.baseStation = baseStation;
        this.userEquipment = userEquipment;
    }

    public EdgeServer getEdgeServerPartInRoute() {
        return edgeServer;
    }

    public BaseStation getBaseStationPartInRoute() {
        return baseStation;
    }

    public UserEquipment getUserEquipmentPartInRoute() {
        return userEquipment;
    }

    /**
     * When the new base station hangs from the same edge server, only this part needs to change.
     */
    public void updateBaseStationPart(BaseStation baseStation) {
        this.baseStation = baseStation;
    }

    /**
     * Set separately, so a move to another edge server needs this call as well as the base station
     * update.
     */
    public void updateEdgeServerPart(EdgeServer edgeServer) {
        this.edgeServer = edgeServer;
    }
}
