/*
 * Holds fixed scenario values: coverage range, map size, link bandwidths per tier, counts of edge
 * servers and UEs, edge storage, MTU and the mobility settings. They are public static constants,
 * so every reader shares the same values.
 */
package utils;

/**
 * Simulation scenario constants.
 */
public class ScenarioConstants {

    /**
     * BS range
     */
    public static final double BS_RANGE = 1800;
    public static final double MAP_WIDTH = 10000.0;
    public static final double MAP_HEIGHT = 10000.0;
    /**
     * The bandwidth totals are doubles, so the large values below keep their exact integer value.
     */
    public static final double TOTAL_UPLINK_BW_FOR_CLOUD_CHILDREN = 1000000000;
    public static final double TOTAL_DOWNLINK_BW_FOR_CLOUD_CHILDREN = 1000000000;
    // ES
    public static final double TOTAL_UPLINK_BW_FOR_ES_CHILDREN = 1000000000;
    public static final double TOTAL_DOWNLINK_BW_FOR_ES_CHILDREN = 1000000000;
    // ES -> ES
    public static final double TOTAL_BW_FOR_ES_SIBLINGS = 512000000;
    // BS
    public static final double TOTAL_UPLINK_BW_FOR_BS_CHILDREN = 256000000;
    public static final double TOTAL_DOWNLINK_BW_FOR_BS_CHILDREN = 256000000;
    public static final int NUM_EDGE_SERVERS = 2;
    /**
     * The 10L literal makes the product a long, 10 × 1024⁴ = 10,995,116,277,760; int arithmetic
     * would overflow.
     */
    public static final long STORAGE_PER_EDGE_SERVER = 10L * 1024 * 1024 * 1024 * 1024;
    public static final int NUM_USER_EQUIPMENTS = 300;
    public static final int MTU = 12000;
    /**
     * The trajectory, speed and pause values match the inputs that MobilityGenerator reads from
     * MobilityParameters.
     */
    public static final double TRAJECTORY_TIME = 43200.0;
    public static final double MIN_SPEED = 1.0;
    public static final double MAX_SPEED = 3.0;
    public static final double MAX_PAUSE = 1800.0;
}
