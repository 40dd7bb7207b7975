/*
 * Holds the generated architecture's settings: map size, base station range, bandwidth budgets for
 * each tier, edge server storage, the MTU and the device counts. All fields but the two counts are
 * fixed at construction. The counts have setters so they can be changed afterwards.
 * VisualizationPanel reads the map size to scale its drawing.
 */
package edu.evlabex.network.architecture;

/**
 * Parameters of the generated architecture, in the order of utils.ScenarioConstants. Distances
 * are in map units, bandwidths in bit/s, storage in bytes and the MTU in bits.
 */
public class ArchitectureParameters {

    private final double bsRange;
    /**
     * VisualizationPanel divides map coordinates by this to scale them to 800 pixels, e.g. 500 on
     * a 1000-wide map lands at x 400; a zero here makes the scaled positions infinite or NaN.
     */
    private final double mapWidth;
    private final double mapHeight;
    private final double totalUplinkForCloudChildren;
    private final double totalDownlinkForCloudChildren;
    private final double totalUplinkForEsChildren;
    private final double totalDownlinkForEsChildren;
    /**
     * One figure for traffic between sibling edge servers, not split into uplink and downlink like
     * the other budgets.
     */
    private final double totalBwForEsSiblings;
    private final double totalUplinkBwForBsChildren;
    private final double totalDownlinkBwForBsChildren;
    /**
     * Not final: setNumEdgeServers can replace it after construction.
     */
    private int numEdgeServers;
    private final long storagePerEdgeServer;
    /**
     * Also settable, through setNumUserEquipments.
     */
    private int numUserEquipments;
    private final int mtu;

    /**
     * Ten doubles come in a row, so two swapped arguments still compile; callers must keep this
     * order.
     */
    public ArchitectureParameters(double bsRange, double mapWidth, double mapHeight,
                                  double totalUplinkForCloudChildren, double totalDownlinkForCloudChildren,
                                  double totalUplinkForEsChildren, double totalDownlinkForEsChildren,
                                  double totalBwForEsSiblings,
                                  double totalUplinkBwForBsChildren, double totalDownlinkBwForBsChildren,
                                  int numEdgeServers, long storagePerEdgeServer, int numUserEquipments, int mtu) {
        this.bsRange = bsRange;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.totalUplinkForCloudChildren = totalUplinkForCloudChildren;
        this.totalDownlinkForCloudChildren = totalDownlinkForCloudChildren;
        this.totalUplinkForEsChildren = totalUplinkForEsChildren;
        this.totalDownlinkForEsChildren = totalDownlinkForEsChildren;
        this.totalBwForEsSiblings = totalBwForEsSiblings;
        this.totalUplinkBwForBsChildren = totalUplinkBwForBsChildren;
        this.totalDownlinkBwForBsChildren = totalDownlinkBwForBsChildren;
        this.numEdgeServers = numEdgeServers;
        this.storagePerEdgeServer = storagePerEdgeServer;
        this.numUserEquipments = numUserEquipments;
        this.mtu = mtu;
    }

    public double getBsRange() {
        return bsRange;
    }

    public double getMapWidth() {
        return mapWidth;
    }

    public double getMapHeight() {
        return mapHeight;
    }

    public double getTotalUplinkForCloudChildren() {
        return totalUplinkForCloudChildren;
    }

    public double getTotalDownlinkForCloudChildren() {
        return totalDownlinkForCloudChildren;
    }

    public double getTotalUplinkForEsChildren() {
        return totalUplinkForEsChildren;
    }

    public double getTotalDownlinkForEsChildren() {
        return totalDownlinkForEsChildren;
    }

    public double getTotalBwForEsSiblings() {
        return totalBwForEsSiblings;
    }

    public double getTotalUplinkBwForBsChildren() {
        return totalUplinkBwForBsChildren;
    }

    public double getTotalDownlinkBwForBsChildren() {
        return totalDownlinkBwForBsChildren;
    }

    public int getNumEdgeServers() {
        return numEdgeServers;
    }

    public void setNumEdgeServers(int numEdgeServers) {
        this.numEdgeServers = numEdgeServers;
    }

    public long getStoragePerEdgeServer() {
        return storagePerEdgeServer;
    }

    public int getNumUserEquipments() {
        return numUserEquipments;
    }

    public void setNumUserEquipments(int numUserEquipments) {
        this.numUserEquipments = numUserEquipments;
    }

    public int getMtu() {
        return mtu;
    }
}
