/*
 * Generates base-station centres as hexagonal rings around the origin. Layer 0 is one point at (0,
 * 0), and layer n has 6n points. createLocationsForBSs returns one list per layer, in layer order,
 * and an empty list for zero layers. Each layer is walked point by point, and the helper methods
 * pick the step to the next point from which side of the hexagon the point lies on.
 */
package edu.evlabex.network.architecture;

import edu.evlabex.network.devices.Location;

import java.util.ArrayList;
import java.util.List;

public class TopologyMakerLayers {
    private int numOfLayers;
    private double bsRange;

    public TopologyMakerLayers(int numOfLayers, double bsRange) {
        this.numOfLayers = numOfLayers;
        this.bsRange = bsRange;
    }


    public List<List<Location>> createLocationsForBSs() {
        List<List<Location>> chains = new ArrayList<>();

        for (int i = 0; i < numOfLayers; i++) {
            List<Location> locationsThisLayer = createLocationsForBSsInLayer(i);
            chains.add(locationsThisLayer);
        }

        return chains;
    }


    public List<Location> createLocationsForBSsInLayer(int layer) {

        int circlesToDraw = calculateBSsInLayer(layer);
        // x is counted in units of c = sqrt(3/4)·bsRange and y in units of bsRange. Each step is
        // either two x units sideways or one x unit plus 1.5 y units diagonally, and both have
        // length sqrt(3)·bsRange.
        double commonMultiplier = Math.sqrt(1.0 * 3.0 / 4.0) * bsRange;
        int horizontalCoefficient = layer * 2;
        double verticalCoefficient = 0;

        List<Location> output = new ArrayList<>();

        // Example for layer 1: the walk starts at (2c, 0) and gives (c, 1.5r), (-c, 1.5r), (-2c,
        // 0), (-c, -1.5r), (c, -1.5r), going counter-clockwise from the right. The step computed
        // after the last point is never used.
        for (int i = 0; i < circlesToDraw; i++) {

            double x = horizontalCoefficient * commonMultiplier;
            double y = verticalCoefficient * bsRange;
            output.add(new Location(x, y));

            double xDirection = findDirectionForX(i + 1, layer);
            double yDirection = findDirectionForY(i + 1, layer);
            double xDelta = findDeltaFactorForX(i + 1, layer);
            double yDelta = findDeltaFactorForY(i + 1, layer);

            // The compound assignment narrows the double to int implicitly, which stays exact
            // because every x step is ±1 or ±2.
            horizontalCoefficient += (xDirection * xDelta);
            verticalCoefficient += (yDirection * yDelta);

        }

        return output;
    }


    private double findDeltaFactorForX(int bsNumber, int layer) {

        if ((layer + 1 <= bsNumber) && (bsNumber <= 2 * layer)) {
            return 2.0;
        }

        if ((4 * layer + 1 <= bsNumber) && (bsNumber <= 5 * layer)) {
            return 2.0;
        }

        return 1.0;
    }


    private double findDeltaFactorForY(int bsNumber, int layer) {

        if ((layer + 1 <= bsNumber) && (bsNumber <= 2 * layer)) {
            return 0;
        }

        if ((4 * layer + 1 <= bsNumber) && (bsNumber <= 5 * layer)) {
            return 0;
        }

        return 1.5;
    }


    /**
     * Points layer+1 to 2·layer and 4·layer+1 to 5·layer move sideways. Points 2·layer+1 to
     * 4·layer move down, and the rest move up.
     */
    private byte findDirectionForY(int bsNumber, int layer) {

        if ((layer + 1 <= bsNumber) && (bsNumber <= 2 * layer)) {
            return 0;
        }

        if ((4 * layer + 1 <= bsNumber) && (bsNumber <= 5 * layer)) {
            return 0;
        }

        if ((1 + 2 * layer <= bsNumber) && (bsNumber <= 4 * layer)) {
            return -1;
        }

        return 1;
    }


    private byte findDirectionForX(int bsNumber, int layer) {
        int totalBSs = calculateBSsInLayer(layer);
        // The first half of the ring moves left and the rest moves right. For layer 1, top is 4,
        // so points 1 to 3 step left and 4 to 6 step right.
        int top = 1 + totalBSs / 2;

        if (bsNumber < top) return -1;

        return 1;
    }


    private int calculateBSsInLayer(int layer) {
        return layer == 0 ? 1 : (layer * 6);
    }
}
