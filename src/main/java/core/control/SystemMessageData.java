/*
 * Wraps one solution event in a message for the parent unit; the description is built from the
 * event on demand, not at construction.
 */
package core.control;

import core.processingchain.events.SolutionEvent;

/**
 * Tells the parent unit about a solution event detected at an edge server.
 */
public class SystemMessageData extends MessageData {

    private final SolutionEvent solutionEvent;

    /**
     * The size goes to MessageData unchanged and does not depend on the event; the caller chooses
     * it.
     */
    public SystemMessageData(long size, SolutionEvent solutionEvent, double timestamp) {
        super(size, timestamp);
        this.solutionEvent = solutionEvent;
    }

    @Override
    public String getDescription() {
        // getSimpleName gives the class name without its package, for example HighPopularityEvent.
        return String.format("%s for content %s detected at %s %s", solutionEvent.getClass().getSimpleName(),
                solutionEvent.getReferredContent().getDescription(),
                solutionEvent.getDetectingHost().getTypeAsString(), solutionEvent.getDetectingHost().getId());
    }
}
