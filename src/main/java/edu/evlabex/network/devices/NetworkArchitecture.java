/*
 * Holds the generated topology: the cloud root is fixed when the object is built, while the user
 * equipment, base station and edge server lists and the routing table are set afterwards through
 * setters.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.transport.routing.RoutingTable;

import java.util.List;

/**
 * The generated topology: the cloud root, the device lists and the routing table.
 */
public class NetworkArchitecture {

    /**
     * Final and set only by the constructor; every other field stays null until its setter is
     * called, so a getter called before then returns null.
     */
    private final CloudUnit cloudRoot;
    private List<UserEquipment> userEquipments;
    private List<BaseStation> baseStations;
    private List<EdgeServer> edgeServers;
    private RoutingTable routingTable;

    public NetworkArchitecture(CloudUnit cloudRoot) {
        this.cloudRoot = cloudRoot;
    }

    public CloudUnit getCloudRoot() {
        return cloudRoot;
    }

    /**
     * Index i holds the UE with id i.
     */
    public List<UserEquipment> getUserEquipments() {
        return userEquipments;
    }

    public void setUserEquipments(List<UserEquipment> userEquipments) {
        // Stores the caller's list reference as it is, so later changes the caller makes to that
        // list show up here.
        this.userEquipments = userEquipments;
    }

    public List<BaseStation> getBaseStations() {
        return baseStations;
    }

    public void setBaseStations(List<BaseStation> baseStations) {
        this.baseStations = baseStations;
    }

    public List<EdgeServer> getEdgeServers() {
        return edgeServers;
    }

    public void setEdgeServers(List<EdgeServer> edgeServers) {
        this.edgeServers = edgeServers;
    }

    public RoutingTable getRoutingTable() {
        return routingTable;
    }

    public void setRoutingTable(RoutingTable routingTable) {
        this.routingTable = routingTable;
    }
}
