/*
 * Builds a simulated network hierarchy from ArchitectureParameters. Base stations are laid out in
 * columns sized from the map and the base-station range, and edge servers are placed by clustering
 * those base stations. One cloud unit sits at the map centre above all edge servers, and user
 * equipments are created without being attached to anything. createNetworkArchitecture runs these
 * steps in an order where each step uses the lists filled by the one before, then wraps the result
 * in a NetworkArchitecture. One content transmitter and one handover manager per device kind are
 * created up front and shared by every device of that kind.
 */
package edu.evlabex.network.architecture;

import edu.evlabex.core.ContentTransmitter;
import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.simpleimplementations.BaseStationContentTransmitter;
import edu.evlabex.core.simpleimplementations.CloudContentTransmitter;
import edu.evlabex.core.simpleimplementations.EdgeContentTransmitter;
import edu.evlabex.core.simpleimplementations.SimpleBaseStationHandoverManager;
import edu.evlabex.core.simpleimplementations.SimpleCloudHandoverManager;
import edu.evlabex.core.simpleimplementations.SimpleEdgeHandoverManager;
import edu.evlabex.core.simpleimplementations.SimpleUserEquipmentHandoverManager;
import edu.evlabex.core.simpleimplementations.UserEquipmentContentTransmitter;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.Location;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.HierarchyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchitectureGenerator {
    private final double bsRange;
    private final double mapHeight;
    private final double mapWidth;
    private final double totalUplinkForEsChildren;
    private final double totalDownlinkForEsChildren;
    private final double totalUplinkForCloudChildren;
    private final double totalDownlinkForCloudChildren;
    private final double totalBwForEsSiblings;
    private final double totalDownlinkBwForBsChildren;
    private final double totalUplinkBwForBsChildren;
    private final int numEdgeServers;
    private final int numUserEquipments;
    /**
     * Base stations are grouped by the column lists that the mesh topology maker produces.
     * flatBaseStations holds the same objects, joined column after column.
     */
    private final List<List<BaseStation>> baseStations;
    /**
     * This list holds the created user equipments. The same list object is returned by
     * getUnassignedUEs and passed to the NetworkArchitecture.
     */
    private final List<UserEquipment> unassignedUEs;
    private final int mtu;
    /**
     * This stays null until createBaseStations runs.
     */
    private List<BaseStation> flatBaseStations;
    private NetworkArchitecture networkArchitecture;
    private CloudUnit cloudUnit;
    private final List<EdgeServer> edgeServers;
    private final ContentTransmitter contentTransmitterUserEquipment;
    private final ContentTransmitter contentTransmitterBaseStation;
    private final ContentTransmitter contentTransmitterEdge;
    private final ContentTransmitter contentTransmitterCloud;
    private final HandoverManager handoverManagerUserEquipment;
    private final HandoverManager handoverManagerBaseStation;
    private final HandoverManager handoverManagerEdgeServer;
    private final HandoverManager handoverManagerCloud;
    private final ArchitectureParameters architectureParameters;


    /**
     * The constructor only copies settings and creates the shared transmitters and handover
     * managers, and no device exists until createNetworkArchitecture is called.
     */
    public ArchitectureGenerator(ArchitectureParameters architectureParameters) {
        this.architectureParameters = architectureParameters;
        this.bsRange = architectureParameters.getBsRange();
        this.mapHeight = architectureParameters.getMapHeight();
        this.mapWidth = architectureParameters.getMapWidth();
        this.totalUplinkForCloudChildren = architectureParameters.getTotalUplinkForCloudChildren();
        this.totalDownlinkForCloudChildren = architectureParameters.getTotalDownlinkForCloudChildren();
        this.totalUplinkForEsChildren = architectureParameters.getTotalUplinkForEsChildren();
        this.totalDownlinkForEsChildren = architectureParameters.getTotalDownlinkForEsChildren();
        this.totalBwForEsSiblings = architectureParameters.getTotalBwForEsSiblings();
        this.totalUplinkBwForBsChildren = architectureParameters.getTotalUplinkBwForBsChildren();
        this.totalDownlinkBwForBsChildren = architectureParameters.getTotalDownlinkBwForBsChildren();
        this.numEdgeServers = architectureParameters.getNumEdgeServers();
        this.numUserEquipments = architectureParameters.getNumUserEquipments();
        this.mtu = architectureParameters.getMtu();

        baseStations = new ArrayList<>();
        edgeServers = new ArrayList<>();
        unassignedUEs = new ArrayList<>();

        contentTransmitterBaseStation = new BaseStationContentTransmitter();
        contentTransmitterEdge = new EdgeContentTransmitter();
        contentTransmitterCloud = new CloudContentTransmitter();
        contentTransmitterUserEquipment = new UserEquipmentContentTransmitter();

        handoverManagerBaseStation = new SimpleBaseStationHandoverManager();
        handoverManagerUserEquipment = new SimpleUserEquipmentHandoverManager();
        handoverManagerEdgeServer = new SimpleEdgeHandoverManager();
        handoverManagerCloud = new SimpleCloudHandoverManager();
    }


    public List<UserEquipment> getUnassignedUEs() {
        // Returns the live list, which is empty until createNetworkArchitecture has run.
        return unassignedUEs;
    }


    public void createNetworkArchitecture() {
        // The order matters. Clustering reads flatBaseStations, so base stations come first. The
        // cloud needs the filled edgeServers list for its children. Siblings are assigned among
        // the finished edge servers. User equipments depend on nothing else. Each call appends to
        // the same lists again.
        createBaseStations();
        createEdgeServersAndAssignBaseStations();
        createCloudUnitAndAssignEdgeServers();
        assignSiblingsForEdgeServers();
        createUserEquipments();

        networkArchitecture = new NetworkArchitecture(cloudUnit);
        networkArchitecture.setUserEquipments(unassignedUEs);
        networkArchitecture.setBaseStations(flatBaseStations);
        networkArchitecture.setEdgeServers(edgeServers);
    }


    private void createUserEquipments() {

        for (int i = 0; i < numUserEquipments; i++) {

            // User equipments get ids 0 to numUserEquipments-1, with a 0 second argument and no
            // location. Base stations, edge servers and the cloud also count from 0, so ids are
            // distinct only within one device kind.
            UserEquipment userEquipment = new UserEquipment(i, 0, null /*no need to assign Location*/, this.mtu);

            userEquipment.setContentTransmitter(contentTransmitterUserEquipment);
            userEquipment.setHandoverManager(handoverManagerUserEquipment);
            unassignedUEs.add(userEquipment);
        }
    }


    private void assignSiblingsForEdgeServers() {
        EdgeServersSiblingsAssigner esSiblingAssigner =
                new EdgeServersSiblingsMeshAssigner(edgeServers);
        esSiblingAssigner.assignSiblings();
    }


    private EdgeServer createEdgeServer(int id) {
        // The location starts as null and is filled in by the caller from a chosen base station.
        // Every edge server gets the same total sibling bandwidth.
        EdgeServer edgeServer = new EdgeServer(id, architectureParameters.getStoragePerEdgeServer(), null, this.mtu);
        edgeServer.setBandwidthForSiblings(totalBwForEsSiblings);

        return edgeServer;
    }


    private void createEdgeServersAndAssignBaseStations() {
        // Clustering returns a map from each centroid location to the base stations grouped under
        // it. One edge server is created per entry, so the server count follows the size of the
        // map.
        Map<Location, List<BaseStation>> resultSet = findCentroidsForEdgeServers();

        int i = 0;
        for (Map.Entry<Location, List<BaseStation>> entry : resultSet.entrySet()) {
            Location location = entry.getKey();
            List<BaseStation> involvedBss = entry.getValue();

            // Ids start at 0 and follow the map's iteration order.
            EdgeServer edgeServer = createEdgeServer(i++);

            // The server is not placed on the centroid itself but on the location of the base
            // station that HierarchyUtils returns for that centroid within bsRange. If no base
            // station is returned, the next line throws a NullPointerException.
            BaseStation closestBaseStation = HierarchyUtils.getBaseStationForLocation(location, flatBaseStations, bsRange);
            edgeServer.setLocation(closestBaseStation.getLocation());
            edgeServer.setTotalDownlinkBwForChildren(totalDownlinkForEsChildren);
            edgeServer.setTotalUplinkBwForChildren(totalUplinkForEsChildren);
            edgeServer.setContentTransmitter(contentTransmitterEdge);
            edgeServer.setHandoverManager(handoverManagerEdgeServer);

            List<Host> bssAsHosts = new ArrayList<>();
            // Java generics are invariant, so a List<BaseStation> cannot be passed where a
            // List<Host> is expected, and the base stations are copied into a new host list.
            bssAsHosts.addAll(involvedBss);
            edgeServer.setChildrenUnits(bssAsHosts);

            for (BaseStation bs : involvedBss) {
                // Links run both ways: the server lists its base stations as children, and each
                // base station names the server as its parent.
                bs.setParentUnit(edgeServer);
            }

            edgeServers.add(edgeServer);
        }

    }


    private Map<Location, List<BaseStation>> findCentroidsForEdgeServers() {
        // Runs k-means over the flat base-station list with numEdgeServers as the cluster count.
        return HierarchyUtils.launchKMeans(this.flatBaseStations, this.numEdgeServers);
    }


    private void createCloudUnitAndAssignEdgeServers() {
        // The cloud sits at the map centre, so for example a 1000 by 600 map puts it at (500,
        // 300).
        Location cloudLocation = new Location(mapWidth / 2.0, mapHeight / 2.0);
        // The cloud gets id 0 and Long.MAX_VALUE in the slot where edge servers pass their
        // per-server storage.
        this.cloudUnit = new CloudUnit(0, Long.MAX_VALUE, cloudLocation, this.mtu);
        cloudUnit.setTotalUplinkBwForChildren(totalUplinkForCloudChildren);
        cloudUnit.setTotalDownlinkBwForChildren(totalDownlinkForCloudChildren);
        List<Host> edgeServersAsHosts = new ArrayList<>();
        edgeServersAsHosts.addAll(edgeServers);
        cloudUnit.setChildrenUnits(edgeServersAsHosts);
        cloudUnit.setContentTransmitter(contentTransmitterCloud);
        cloudUnit.setHandoverManager(handoverManagerCloud);

        for (EdgeServer edgeServer : this.edgeServers) {
            // Each edge server's parent is set to match the cloud's children list.
            edgeServer.setParentUnit(cloudUnit);
        }
    }


    private void createBaseStations() {
        // Example: on a 10 by 10 map with range 3, this gives 3 columns and 3 rows.
        int columns = calculateColumnsForBSsCoverage(mapWidth);
        int rows = calculateRowsForBSsCoverage(mapHeight);

        TopologyMakerMesh topologyMakerMesh = new TopologyMakerMesh(columns, rows, bsRange);

        List<List<Location>> locationsForBSs = topologyMakerMesh.createLocationsForBSs();

        // Ids keep counting across columns, so the first base station of a column takes the id
        // after the last one of the previous column.
        int deviceId = 0;
        for (List<Location> column : locationsForBSs) {
            List<BaseStation> baseStationsThisColumn = new ArrayList<>();
            for (Location location : column) {
                BaseStation bs = new BaseStation(deviceId++, 0, location, this.mtu, bsRange);
                bs.setTotalUplinkBwForChildren(totalUplinkBwForBsChildren);
                bs.setTotalDownlinkBwForChildren(totalDownlinkBwForBsChildren);
                bs.setContentTransmitter(contentTransmitterBaseStation);
                bs.setHandoverManager(handoverManagerBaseStation);
                baseStationsThisColumn.add(bs);
            }
            baseStations.add(baseStationsThisColumn);
        }

        flatBaseStations = new ArrayList<>();
        // The flat list is in column order and holds the same base-station objects as the nested
        // lists.
        baseStations.forEach(flatBaseStations::addAll);
    }

    /**
     * Finds out how many rows of base stations are needed to cover the height of our field.
     *
     * @param zoneHeight is height of the zone which is covered by network
     * @return number of rows of base stations necessary to cover the field
     */
    private int calculateRowsForBSsCoverage(double zoneHeight) {
        // Example: with height 10 and range 3, 10 / (0.866 × 3) ≈ 3.85, which rounds up to 4.
        int division = (int) Math.ceil(zoneHeight / (Math.sqrt(0.75) * bsRange));
        // An even count is raised to the next odd one, so 4 becomes 5 and then (5 + 1) / 2 gives 3
        // rows.
        if (division % 2 == 0) division++;
        // Line division = 2 * line-1
        division = (division + 1) / 2;

        return division;
    }


    /**
     * Suppose each BS has coverage radius of 3 and the width should be 10. It means that we
     * can invoke this method to find out how many columns we need for coverage of our field.
     *
     * @param zoneWidth is width of the zone which is covered by network
     * @return number of columns of base stations necessary to cover the field
     */
    private int calculateColumnsForBSsCoverage(double zoneWidth) {
        // Example: width 10 and range 3 give 3.33, which falls in the branch above 2 and returns 3
        // columns.
        double division = zoneWidth / bsRange;

        if (division > 5) {
            // Above 5, one column is added for each full extra 1.5. For example, width 20 and
            // range 2 give 10, floor(5 / 1.5) = 3, so 8 columns. The bounds are strict, so exactly
            // 5 gives 4 columns, and a zero width gives 1.
            int coeff = (int) Math.floor((division - 5) / 1.5);
            return 5 + coeff;
        }

        if (division > 3.5)
            return 4;

        if (division > 2)
            return 3;

        if (division > 0.5)
            return 2;

        return 1;
    }


    /**
     * @return reference to underlying network architecture
     */
    public NetworkArchitecture getNetworkArchitecture() {
        // This is null until createNetworkArchitecture has run.
        return networkArchitecture;
    }

    /**
     * @return list of all base stations in all columns
     */
    public List<List<BaseStation>> getBaseStations() {
        // Returns the live nested list, which is empty before createNetworkArchitecture.
        return baseStations;
    }
}
