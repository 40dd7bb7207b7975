package edu.evlabex.workload;

/**
 * Contains constants for workload generation, user-defined.
 */
public class WorkloadGenerationConstants {

    /**
     * Please define a seed for random operations - by doing so, the outcome of every execution is the same (replicability)
     */
    public static long RANDOM_SEED = 123456L;
}
