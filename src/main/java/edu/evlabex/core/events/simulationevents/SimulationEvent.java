/*
 * Base for every scheduled event. Each event takes the next id from a static counter shared by all
 * instances, and carries a timestamp that orders it against other events through compareTo.
 * Subclasses supply execute.
 */
package edu.evlabex.core.events.simulationevents;

public abstract class SimulationEvent implements Comparable<SimulationEvent> {

    private static long eventsCounter;
    private final long eventId;
    protected final double timestamp;

    public SimulationEvent(double timestamp) {
        // Pre-increment makes the first event's id 1, and each later event's id one higher.
        this.eventId = ++eventsCounter;
        this.timestamp = timestamp;
    }

    public double getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(SimulationEvent evt) {
        if(evt == null) { return 1; }
        if(this.getTimestamp() < evt.getTimestamp()) { return -1; }
        else if(this.getTimestamp() > evt.getTimestamp()) { return 1; }
        else {
            if(this == evt)
                return 0;
        }
        // Two distinct events with equal timestamps each compare as 1 against the other, so
        // compareTo returns 0 only when an event is compared with itself.
        return 1;
    }

    public abstract void execute();
}
