/*
 * Builds the generic architecture and mobility parameters from shared ScenarioConstants, so both
 * describe the same map, range and counts, and draws whole numbers within a range.
 */
package utils;

import java.util.Random;

import edu.evlabex.network.architecture.ArchitectureParameters;
import workload.mobility.MobilityParameters;

/**
 * Builds the generic scenario parameters from ScenarioConstants, and other helpers.
 */
public class Utils {

    public static ArchitectureParameters createGenericArchitectureParameters() {
        // The arguments are positional, so their order must follow ArchitectureParameters'
        // constructor.
        return new ArchitectureParameters(ScenarioConstants.BS_RANGE, ScenarioConstants.MAP_WIDTH,
                ScenarioConstants.MAP_HEIGHT, ScenarioConstants.TOTAL_UPLINK_BW_FOR_CLOUD_CHILDREN,
                ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_CLOUD_CHILDREN, ScenarioConstants.TOTAL_UPLINK_BW_FOR_ES_CHILDREN,
                ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_ES_CHILDREN, ScenarioConstants.TOTAL_BW_FOR_ES_SIBLINGS,
                ScenarioConstants.TOTAL_UPLINK_BW_FOR_BS_CHILDREN, ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_BS_CHILDREN,
                ScenarioConstants.NUM_EDGE_SERVERS, ScenarioConstants.STORAGE_PER_EDGE_SERVER,
                ScenarioConstants.NUM_USER_EQUIPMENTS, ScenarioConstants.MTU);
    }

    /**
     * Mobility is on in the returned parameters.
     */
    public static MobilityParameters createGenericMobilityParameters() {
        MobilityParameters mobilityParameters = new MobilityParameters(ScenarioConstants.BS_RANGE,
                ScenarioConstants.MAP_WIDTH, ScenarioConstants.MAP_HEIGHT, ScenarioConstants.NUM_EDGE_SERVERS,
                ScenarioConstants.NUM_USER_EQUIPMENTS, ScenarioConstants.TRAJECTORY_TIME, ScenarioConstants.MIN_SPEED,
                ScenarioConstants.MAX_SPEED, ScenarioConstants.MAX_PAUSE);
        // MobilityParameters starts with mobility off, so without this call isMobilityEnabled
        // stays false.
        mobilityParameters.setMobilityEnabled(true);
        return mobilityParameters;
    }

    /**
     * A whole-number offset from min, both ends included: min 10.0 and max 15.0 give 10.0 to 15.0.
     */
    public static double getNumberBetweenInterval(double min, double max, Random random) {
        // The bound is truncated to an int: min 1.0 and max 2.5 give nextInt(2), so 1.0 or 2.0.
        // Any max below min makes the bound zero or negative, so nextInt throws
        // IllegalArgumentException.
        return min + random.nextInt((int) (max - min + 1));
    }
}
