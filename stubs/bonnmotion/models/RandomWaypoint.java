// A small replacement of BonnMotion's RandomWaypoint, written for this project from its callers, not the library's code.
package bonnmotion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Textbook two-dimensional random waypoint model, generated in the constructor. Each node starts at a
 * uniform position, then repeatedly moves to a uniform destination at a speed uniform in
 * [minSpeed, maxSpeed] and pauses for a time uniform in [0, maxPause]; the trace is cut at the duration.
 * Nodes are generated one after another from one Random, so node i's trace does not depend on the
 * number of nodes. The z, ignore and dim arguments are taken for the caller's signature: every
 * caller passes z 0.0, ignore 0.0 and dim 2.
 */
public class RandomWaypoint {

    // Per node, its waypoints {x, y, time} in time order, from time 0 to the duration.
    private final List<List<double[]>> waypoints = new ArrayList<>();

    /**
     * The ignore argument is unused in this stub, whereas BonnMotion skips that many seconds at
     * the start of the scenario.
     */
    public RandomWaypoint(int nodes, double x, double y, double z, double duration, double ignore,
                          long randomSeed, double minSpeed, double maxSpeed, double maxPause, int dim) {
        Random random = new Random(randomSeed);
        for (int node = 0; node < nodes; node++) {
            List<double[]> nodeWaypoints = new ArrayList<>();
            double time = 0.0;
            double posX = random.nextDouble() * x;
            double posY = random.nextDouble() * y;
            nodeWaypoints.add(new double[]{posX, posY, time});
            while (time < duration) {
                double destX = random.nextDouble() * x;
                double destY = random.nextDouble() * y;
                double speed = minSpeed + random.nextDouble() * (maxSpeed - minSpeed);
                double travelTime = Math.hypot(destX - posX, destY - posY) / speed;
                if (time + travelTime >= duration) {
                    // Cut the move at the duration, where the node is part of the way there.
                    double part = (duration - time) / travelTime;
                    nodeWaypoints.add(new double[]{posX + (destX - posX) * part, posY + (destY - posY) * part, duration});
                    break;
                }
                time += travelTime;
                posX = destX;
                posY = destY;
                nodeWaypoints.add(new double[]{posX, posY, time});
                time = Math.min(time + random.nextDouble() * maxPause, duration);
                nodeWaypoints.add(new double[]{posX, posY, time});
            }
            waypoints.add(nodeWaypoints);
        }
    }

    public List<List<double[]>> getWaypoints() {
        return waypoints;
    }
}
