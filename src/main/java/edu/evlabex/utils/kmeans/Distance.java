package edu.evlabex.utils.kmeans;

import java.util.Map;

/**
 * An interface representing the notion of Distances. Users must implement this interface
 * to support different types of distances.
 */
public interface Distance {

    /**
     * Calculates the distance between two vectors.
     * @param vector1 The first vector
     * @param vector2 The second vector
     * @return The distance between two vectors.
     */
    double calculate(Map<String,Double> vector1, Map<String,Double> vector2);
}
