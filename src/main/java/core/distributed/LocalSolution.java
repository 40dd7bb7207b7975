/*
 * Base for a solution bound to one Host. It ties that host to the shared Solution and to a
 * ProcessingPipeline built for it, and apps are registered and looked up through the pipeline.
 * Subclasses decide how to react to receptions, locally served pulls, handovers and control
 * events. executePendingEventsForApp drains an app's queued events at this host through the
 * pipeline, moving a local processing clock forward. If anything was queued, it then schedules the
 * next AppPendingProcessingEvent.
 */
package core.distributed;

import core.Solution;
import core.app.App;
import core.control.AppPendingProcessingEvent;
import core.processingchain.PipelineResult;
import core.processingchain.ProcessingPipeline;
import core.processingchain.events.SolutionEvent;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.Iterator;
import java.util.List;

abstract class LocalSolution {

    protected final Solution solution;
    protected final Host localHost;
    protected final ProcessingPipeline pipeline;
    /**
     * Time step, 0.001, that subclasses and the pending-event loop add between successive
     * follow-up events.
     */
    protected final double delayFactor = 0.001;

    public LocalSolution(Solution solution, Host localHost) {
        this.solution = solution;
        this.localHost = localHost;
        this.pipeline = new ProcessingPipeline(localHost);
    }

    public void registerApp(App app) {
        this.pipeline.registerApp(app);
    }

    public List<App> getApps() {
        return pipeline.getApps();
    }

    public App getApp(int appId) {
        return pipeline.obtainApp(appId);
    }

    public abstract void onContentReceptionCompleted(ContentReceivedEvent contentReceivedEvent);

    public abstract void onPullRequestServedLocally(PullRequestEvent pullRequestEvent);

    public abstract void onUserEquipmentHandover(HandoverEvent handoverEvent);

    public abstract List<SimulationEvent> createControlEvents();

    /**
     * Method to execute all pending events for the defined App at the defined host
     *
     * @param appId app to use
     * @return the timestamp when the event processing is completed
     */
    public double executePendingEventsForApp(int appId) {

        Simulation simulation = Simulation.getInstance();
        // The processing clock starts at the current simulation time and is what this method
        // returns.
        double processingTimestamp = simulation.getCurrentTime();

        App app = pipeline.obtainApp(appId);
        List<ObservableTestbedEvent> pendingEvents = app.getPendingEventsAtHost(localHost);

        if (!pendingEvents.isEmpty()) {
            Logging.printWarning(String.format("Executing %s pending events for app %s in %s %s @ %s",
                    pendingEvents.size(), app.getAppId(), localHost.getTypeAsString(), localHost.getId(), processingTimestamp));

            Iterator<ObservableTestbedEvent> iterator = pendingEvents.iterator();
            while (iterator.hasNext()) {
                ObservableTestbedEvent event = iterator.next();
                // Each event is removed through the iterator as it is taken, before it is
                // processed.
                iterator.remove();

                PipelineResult pipelineResult = pipeline.processEvent(localHost, event, processingTimestamp);
                PPOutcome ppOutcome = pipelineResult.getPpOutcome();
                SolutionEvent detectedEvent = pipelineResult.getDetectedEvent();

                // With no preprocessing outcome and no detected event, the clock moves on by
                // delayFactor alone.
                if (ppOutcome == null && detectedEvent == null) {
                    processingTimestamp += delayFactor;
                    continue;
                }

                // A detected event takes precedence over the preprocessing outcome. The clock
                // jumps to its timestamp plus delayFactor, so a detection at 5.2 gives 5.201.
                if (detectedEvent != null) {
                    processingTimestamp = detectedEvent.getTimestamp() + delayFactor;
                } else {
                    processingTimestamp = ppOutcome.getTimestamp() + delayFactor;
                }
            }

            app.deleteDataFromPendingEvents(localHost);
            // The next batch is scheduled one processing interval after the last event here. With
            // an empty queue nothing is posted and the current time is returned.
            double newEventTimestamp = processingTimestamp + app.getProcessingInterval();
            simulation.postEvent(new AppPendingProcessingEvent(solution, app, newEventTimestamp));
        }
        return processingTimestamp;
    }

    public Host getLocalHost() {
        return localHost;
    }
}
