package edu.evlabex.utils;

import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.Location;
import edu.evlabex.utils.kmeans.Centroid;
import edu.evlabex.utils.kmeans.EuclideanDistance;
import edu.evlabex.utils.kmeans.KMeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where base stations sit in the hierarchy: which one covers a location, and how they group under
 * edge servers.
 */
public class HierarchyUtils {

    /**
     * A fixed seed makes clustering the same input give the same clusters on every run.
     */
    private static final int KMEANS_MAX_ITERATIONS = 1000;
    private static final long KMEANS_SEED = 0;

    /**
     * Returns the closest base station whose range covers the location, or null if none does.
     */
    public static BaseStation getBaseStationForLocation(Location location, List<BaseStation> baseStations, double bsRange) {
        BaseStation closestBaseStation = null;
        // Starting at bsRange admits only stations within range. With <=, a station exactly at
        // range counts, and on equal distances the later station in the list wins.
        double closestDistance = bsRange;
        for (BaseStation baseStation : baseStations) {
            double distance = location.distanceTo(baseStation.getLocation());
            if (distance <= closestDistance) {
                closestBaseStation = baseStation;
                closestDistance = distance;
            }
        }
        return closestBaseStation;
    }

    /**
     * Groups the base stations by position into numClusters non-empty clusters. Each key is a cluster
     * centre and each value its base stations; the same input always gives the same map, in the same
     * order.
     */
    public static Map<Location, List<BaseStation>> launchKMeans(List<BaseStation> baseStations, int numClusters) {
        List<Map<String, Double>> records = new ArrayList<>();
        for (BaseStation baseStation : baseStations) {
            // These keys must match the ones read back for the centre below.
            Map<String, Double> record = new HashMap<>();
            record.put("latitude", baseStation.getLocation().getLatitude());
            record.put("longitude", baseStation.getLocation().getLongitude());
            records.add(record);
        }

        Map<Centroid, List<Integer>> clusters = KMeans.fit(records, numClusters, new EuclideanDistance(),
                KMEANS_MAX_ITERATIONS, KMEANS_SEED);

        // Insertion order follows the clusters as KMeans returns them.
        Map<Location, List<BaseStation>> baseStationsPerCentre = new LinkedHashMap<>();
        for (Map.Entry<Centroid, List<Integer>> cluster : clusters.entrySet()) {
            Map<String, Double> centre = cluster.getKey().getCoordinates();
            List<BaseStation> members = new ArrayList<>();
            // The indices are positions in baseStations, so the list must not be reordered between
            // fit and this lookup.
            for (int index : cluster.getValue()) {
                members.add(baseStations.get(index));
            }
            // Location does not override equals or hashCode, so the keys are distinct objects even
            // when two centres coincide.
            baseStationsPerCentre.put(new Location(centre.get("latitude"), centre.get("longitude")), members);
        }
        return baseStationsPerCentre;
    }
}
