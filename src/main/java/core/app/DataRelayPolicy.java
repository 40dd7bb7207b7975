package core.app;

/**
 * Where an edge server without the app sends the app's data chunks it receives.
 */
public enum DataRelayPolicy
{
    /**
     * Reordering these constants changes their ordinal values and compareTo results.
     */
    RELAY_TO_CLOUD,
    RELAY_TO_CLOSEST_HOST,
    IGNORE
}
