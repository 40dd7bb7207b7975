/*
 * Holds the movement settings a mobility generator reads: base station range, map size, trajectory
 * time, speed bounds, maximum pause and the enabled flag. Each is fixed at construction except the
 * UE count and the flag, which setters can change later. The edge server count is taken by the
 * constructor but not stored.
 */
package workload.mobility;

/**
 * Parameters of the UEs' movement. Mobility is off until setMobilityEnabled(true); the UE and
 * edge server counts are not read, since the mobility generator moves the UEs it is given.
 */
public class MobilityParameters {

    private final double bsRange;
    private final double mapWidth;
    private final double mapHeight;
    /**
     * Not final, so setNumUserEquipments can overwrite the constructor's value.
     */
    private int numUserEquipments;
    private final double trajectoryTime;
    private final double minSpeed;
    private final double maxSpeed;
    private final double maxPause;
    /**
     * The constructor does not set it, so it starts false as a boolean field default.
     */
    private boolean mobilityEnabled;

    public MobilityParameters(double bsRange, double mapWidth, double mapHeight, int numEdgeServers,
                              int numUserEquipments, double trajectoryTime, double minSpeed, double maxSpeed,
                              double maxPause) {
        this.bsRange = bsRange;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.numUserEquipments = numUserEquipments;
        this.trajectoryTime = trajectoryTime;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.maxPause = maxPause;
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

    public void setNumUserEquipments(int numUserEquipments) {
        this.numUserEquipments = numUserEquipments;
    }

    public double getTrajectoryTime() {
        return trajectoryTime;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMaxPause() {
        return maxPause;
    }

    public boolean isMobilityEnabled() {
        return mobilityEnabled;
    }

    public void setMobilityEnabled(boolean mobilityEnabled) {
        this.mobilityEnabled = mobilityEnabled;
    }
}
