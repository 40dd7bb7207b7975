/*
 * Runs a standalone demo: it builds a BonnMotion RandomWaypoint model for a few nodes on a small
 * map, converts it into per-UE mobility traces through MobilityMapper, and prints every location
 * fix of each trace.
 */
package utils;

import bonnmotion.models.RandomWaypoint;

import edu.evlabex.network.devices.LocationFix;

import java.util.List;

import workload.mobility.MobilityMapper;
import workload.mobility.MobilityTrace;

public class IntegratingBonnMotion {

    public static void main(String[] args) {
        int nodes = 10;
        double mapWidth = 10.0;
        double mapDepth = 10.0;
        double mapHeight = 0.0;
        double trajectoryTimeLength = 300.0;
        double ignore = 0.0;
        // A fixed seed lets the same traces be reproduced from run to run, as long as the model
        // draws its randomness only from this seed.
        long randomSeed = 123456;
        double minSpeed = 0.0;
        double maxSpeed = 2.0;
        double maxPause = 60.0;
        // Two dimensions with a zero mapHeight keeps movement on a flat plane.
        int dimensions = 2;

        RandomWaypoint rwp = new RandomWaypoint(nodes, mapWidth, mapDepth, mapHeight, trajectoryTimeLength,
                ignore, randomSeed, minSpeed, maxSpeed, maxPause, dimensions);
        MobilityMapper mobilityMapper = new MobilityMapper(rwp);
        // Each trace carries a user equipment id and an ordered list of fixes, printed one per
        // line below its header.
        List<MobilityTrace> mobilityTraces = mobilityMapper.transformToTraces();
        for (MobilityTrace mobilityTrace : mobilityTraces) {
            System.out.println(String.format("Trace for ue %s", mobilityTrace.getUserEquipmentId()));
            List<LocationFix> fixes = mobilityTrace.getLocationFixes();
            for (LocationFix fix : fixes) {
                System.out.println(String.format("%s", fix));
            }
        }
    }
}
