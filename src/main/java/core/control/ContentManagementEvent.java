package core.control;

import core.Solution;

import edu.evlabex.core.events.simulationevents.SimulationEvent;

/**
 * Watchdog tick of the content life cycle; handling it schedules the next tick.
 */
public class ContentManagementEvent extends SimulationEvent {

    private final Solution solution;

    public ContentManagementEvent(Solution solution, double timestamp) {
        super(timestamp);
        this.solution = solution;
    }

    @Override
    public void execute() {
        // Each tick posts the next one, so the life cycle is handled again only if this call
        // reschedules it.
        solution.handleContentLifeCycle();
    }
}
