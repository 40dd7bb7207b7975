package edu.evlabex.utils.kmeans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lloyd's k-means over records given as feature vectors.
 */
public class KMeans {

    /**
     * The first centroids are k distinct records drawn with a Random seeded with seed, so the same
     * input always gives the same clusters. A cluster left empty takes the record lying farthest from
     * its centroid in a cluster of two or more, so k non-empty clusters come back (needs k records or
     * more). The map iterates in cluster order; each value holds the indexes of the cluster's records.
     */
    public static Map<Centroid, List<Integer>> fit(List<Map<String, Double>> records, int k, Distance distance,
                                                   int maxIterations, long seed) {
        List<Integer> shuffledIndexes = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            shuffledIndexes.add(i);
        }
        // The seeded shuffle makes the first k indexes distinct records, and the same seed always
        // picks the same ones. This needs k <= records.size(), or get throws.
        Collections.shuffle(shuffledIndexes, new Random(seed));
        List<Map<String, Double>> centroids = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            // Each centroid starts as the record map itself. Later updates replace list entries
            // with new maps from mean, so the records are never altered.
            centroids.add(records.get(shuffledIndexes.get(i)));
        }

        int[] assignment = new int[records.size()];
        // -1 matches no cluster, so the first pass always counts as changed. With maxIterations 0
        // the loop never runs, so every member list comes back empty.
        Arrays.fill(assignment, -1);
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            boolean changed = false;
            int[] sizes = new int[k];
            for (int i = 0; i < records.size(); i++) {
                int nearest = nearestCentroid(records.get(i), centroids, distance);
                changed |= assignment[i] != nearest;
                assignment[i] = nearest;
                sizes[nearest]++;
            }
            for (int cluster = 0; cluster < k; cluster++) {
                if (sizes[cluster] == 0) {
                    int farthest = -1;
                    double farthestDistance = -1;
                    for (int i = 0; i < records.size(); i++) {
                        double d = distance.calculate(records.get(i), centroids.get(assignment[i]));
                        // Records are taken only from clusters of two or more, so refilling one
                        // cluster never empties another. With k <= records.size(), an empty
                        // cluster means such a record exists, so farthest is set.
                        if (sizes[assignment[i]] > 1 && d > farthestDistance) {
                            farthest = i;
                            farthestDistance = d;
                        }
                    }
                    sizes[assignment[farthest]]--;
                    assignment[farthest] = cluster;
                    sizes[cluster]++;
                    // A refill forces another iteration, so the centroids are recomputed from the
                    // new assignment.
                    changed = true;
                }
            }
            // An unchanged assignment would give the same means, so the loop stops before
            // recomputing them.
            if (!changed) {
                break;
            }
            for (int cluster = 0; cluster < k; cluster++) {
                // Every cluster is non-empty here, so mean never divides by zero.
                centroids.set(cluster, mean(records, assignment, cluster));
            }
        }

        // Clusters are put in index order, and LinkedHashMap keeps that order.
        Map<Centroid, List<Integer>> clusters = new LinkedHashMap<>();
        for (int cluster = 0; cluster < k; cluster++) {
            List<Integer> members = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                if (assignment[i] == cluster) {
                    members.add(i);
                }
            }
            clusters.put(new Centroid(centroids.get(cluster)), members);
        }
        return clusters;
    }

    // Ties go to the lower cluster index.
    private static int nearestCentroid(Map<String, Double> record, List<Map<String, Double>> centroids, Distance distance) {
        int nearest = 0;
        for (int cluster = 1; cluster < centroids.size(); cluster++) {
            if (distance.calculate(record, centroids.get(cluster)) < distance.calculate(record, centroids.get(nearest))) {
                nearest = cluster;
            }
        }
        return nearest;
    }

    /**
     * The result holds the union of the members' keys, each sum divided by the full member count.
     * For example, {x: 1} and {x: 3} give {x: 2}.
     */
    private static Map<String, Double> mean(List<Map<String, Double>> records, int[] assignment, int cluster) {
        Map<String, Double> sum = new HashMap<>();
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            if (assignment[i] == cluster) {
                records.get(i).forEach((key, value) -> sum.merge(key, value, Double::sum));
                count++;
            }
        }
        // An effectively final copy, so the lambda below can read it.
        int members = count;
        sum.replaceAll((key, value) -> value / members);
        return sum;
    }
}
