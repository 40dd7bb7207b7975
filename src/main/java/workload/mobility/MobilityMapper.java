package workload.mobility;

import bonnmotion.models.RandomWaypoint;

import edu.evlabex.network.devices.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the waypoints of a Random Waypoint model into one trace per node; node i gives the trace
 * of UE i.
 */
public class MobilityMapper {

    private final RandomWaypoint randomWaypoint;

    public MobilityMapper(RandomWaypoint randomWaypoint) {
        this.randomWaypoint = randomWaypoint;
    }

    public List<MobilityTrace> transformToTraces() {
        List<MobilityTrace> traces = new ArrayList<>();
        // The order of the model's node lists decides which UE each trace belongs to.
        List<List<double[]>> waypointsPerNode = randomWaypoint.getWaypoints();
        for (int node = 0; node < waypointsPerNode.size(); node++) {
            List<LocationFix> fixes = new ArrayList<>();
            for (double[] waypoint : waypointsPerNode.get(node)) {
                // Each waypoint needs at least three entries, passed to LocationFix in order; any
                // beyond the third are dropped.
                fixes.add(new LocationFix(waypoint[0], waypoint[1], waypoint[2]));
            }
            // The node index becomes the UE id, so ids run from 0 up in node order.
            traces.add(new MobilityTrace(node, fixes));
        }
        return traces;
    }
}
