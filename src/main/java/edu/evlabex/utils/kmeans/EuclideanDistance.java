/*
 * Sums the squared differences over vector1's keys and returns their square root.
 */
package edu.evlabex.utils.kmeans;

import java.util.Map;

/**
 * Straight-line distance; both vectors must have the same keys.
 */
public class EuclideanDistance implements Distance {

    @Override
    public double calculate(Map<String, Double> vector1, Map<String, Double> vector2) {
        double sum = 0;
        // Keys present only in vector2 are never read.
        for (Map.Entry<String, Double> entry : vector1.entrySet()) {
            double difference = entry.getValue() - vector2.get(entry.getKey());
            sum += difference * difference;
        }
        // Example: {x=0, y=0} and {x=3, y=4} give 9 + 16 = 25, so 5.0.
        return Math.sqrt(sum);
    }
}
