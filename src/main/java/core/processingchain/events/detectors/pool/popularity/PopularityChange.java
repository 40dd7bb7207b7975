/*
 * Outcomes of comparing a content's current popularity with its last recorded status.
 */
package core.processingchain.events.detectors.pool.popularity;

public enum  PopularityChange {
    NO_CHANGE_STILL_NOT_POPULAR,
    NO_CHANGE_STILL_POPULAR,
    CHANGE_NOW_NOT_POPULAR,
    CHANGE_NOW_POPULAR
}
