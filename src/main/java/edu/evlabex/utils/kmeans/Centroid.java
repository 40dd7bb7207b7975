package edu.evlabex.utils.kmeans;

import java.util.Map;

/**
 * The centre of a cluster. Compared by identity, so two clusters with the same centre stay apart.
 */
public class Centroid {

    /**
     * The map is stored as given, not copied, so changes made through getCoordinates show in the
     * centroid.
     */
    private final Map<String, Double> coordinates;

    public Centroid(Map<String, Double> coordinates) {
        this.coordinates = coordinates;
    }

    public Map<String, Double> getCoordinates() {
        return coordinates;
    }
}
