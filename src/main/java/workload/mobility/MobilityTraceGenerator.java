package workload.mobility;

import bonnmotion.models.RandomWaypoint;

import edu.evlabex.workload.WorkloadGenerationConstants;

import java.util.List;

/**
 * Makes one Random Waypoint trace per UE on a two-dimensional map, from the fixed workload seed.
 */
public class MobilityTraceGenerator {

    private final int numTraces;
    private final double mapWidth;
    private final double mapHeight;
    private final double timeLength;
    private final double minSpeed;
    private final double maxSpeed;
    private final double maxPause;

    /**
     * All values go to RandomWaypoint unchanged; timeLength becomes its duration.
     */
    public MobilityTraceGenerator(int numTraces, double mapWidth, double mapHeight, double timeLength,
                                  double minSpeed, double maxSpeed, double maxPause) {
        this.numTraces = numTraces;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.timeLength = timeLength;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.maxPause = maxPause;
    }

    public List<MobilityTrace> generateMobilityTraces() {
        // No height (z = 0.0), nothing ignored at the start, two dimensions.
        RandomWaypoint randomWaypoint = new RandomWaypoint(numTraces, mapWidth, mapHeight, 0.0, timeLength, 0.0,
                WorkloadGenerationConstants.RANDOM_SEED, minSpeed, maxSpeed, maxPause, 2);
        return new MobilityMapper(randomWaypoint).transformToTraces();
    }
}
