package core.control;

import core.Solution;
import core.app.App;

import edu.evlabex.core.events.simulationevents.SimulationEvent;

/**
 * Runs, at its time, the processing the app deferred on every host; the hosts that had pending
 * events schedule the next one.
 */
public class AppPendingProcessingEvent extends SimulationEvent {

    private final Solution solution;
    private final App app;

    /**
     * The timestamp is absolute simulation time. One event covers one app across all hosts.
     */
    public AppPendingProcessingEvent(Solution solution, App app, double timestamp) {
        super(timestamp);
        this.solution = solution;
        this.app = app;
    }

    @Override
    public void execute() {
        solution.executePendingDataProcessingForApp(app);
    }
}
