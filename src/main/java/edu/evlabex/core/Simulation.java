/*
 * Runs one discrete-event simulation at a time through a lazily created singleton: init wires the
 * network, workload, statistics collector and events broker and fills the queue, startSimulation
 * drains it, and restart drops per-run state. Events add work through postEvent while the loop
 * runs and read the shared clock through getCurrentTime. The private broker fans testbed callbacks
 * out to the collector and the solution. After restart the queue is empty, so startSimulation
 * returns at once until init refills it.
 */
package edu.evlabex.core;

import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.statisticscollection.StatisticsCollector;
import edu.evlabex.testbedinterface.ITestbedEvents;
import edu.evlabex.testbedinterface.ObservableTestbedEventListener;
import edu.evlabex.workload.Workload;

import java.util.List;
import java.util.PriorityQueue;

/**
 * The discrete-event engine, one instance reset in place between runs. Events run in timestamp order
 * up to and including the simulation length; an event posted in the past runs next without moving
 * the clock back.
 */
public class Simulation {

    /**
     * Created on the first getInstance call and reused for every later run.
     */
    private static Simulation instance;

    /**
     * PriorityQueue gives no order among elements that compare equal, so such events may run in
     * any order.
     */
    private final PriorityQueue<SimulationEvent> eventsQueue = new PriorityQueue<>();
    private NetworkArchitecture networkArchitecture;
    private Workload workload;
    private StatisticsCollector statisticsCollector;
    private ITestbedEvents eventsBroker;
    private double simulationLength;
    /**
     * Only grows during a run and is reset to 0 by restart.
     */
    private double currentTime;
    // Wall-clock seconds taken by the last startSimulation
    private double runningTime;

    private Simulation() {
    }

    public static Simulation getInstance() {
        if (instance == null) {
            instance = new Simulation();
        }
        return instance;
    }

    /**
     * restart comes first so a second init discards the previous run's queue; the broker is built
     * after the collector because it forwards to it.
     */
    public void init(NetworkArchitecture networkArchitecture, Workload workload, ObservableTestbedEventListener solution,
                     double simulationLength) {
        restart();
        this.networkArchitecture = networkArchitecture;
        this.workload = workload;
        this.simulationLength = simulationLength;
        this.statisticsCollector = new StatisticsCollector(networkArchitecture.getCloudRoot(), networkArchitecture.getEdgeServers(),
                networkArchitecture.getBaseStations(), networkArchitecture.getUserEquipments());
        this.eventsBroker = new EventsBroker(statisticsCollector, solution);

        eventsQueue.addAll(workload.getRequestEvents());
        eventsQueue.addAll(workload.getMobilityEvents());
        // The UEs' first attachments are not handovers; they are only made known.
        eventsBroker.registerInitialMobilityEvent(workload.getInitialMobilityEvents());
        eventsQueue.addAll(solution.createInitialControlEvents());
    }

    public void startSimulation() {
        long startTime = System.nanoTime();
        // Stops at the first event past simulationLength and leaves it queued; with a length of
        // 100, an event at 100 still runs and one at 100.5 ends the loop. Events posted during
        // execute run in this same loop if they are not past the length.
        while (!eventsQueue.isEmpty() && eventsQueue.peek().getTimestamp() <= simulationLength) {
            SimulationEvent event = eventsQueue.poll();
            // With the clock at 50, an event stamped 40 runs with currentTime still 50.
            currentTime = Math.max(currentTime, event.getTimestamp());
            event.execute();
        }
        // Nanoseconds divided by 1e9 give seconds, so 2,500,000,000 ns becomes 2.5.
        runningTime = (System.nanoTime() - startTime) / 1e9;
    }

    /**
     * Drops the run's events and state; the network architecture stays readable until the next init.
     */
    public void restart() {
        eventsQueue.clear();
        currentTime = 0;
        runningTime = 0;
        // These getters return null until the next init; simulationLength keeps its old value.
        workload = null;
        statisticsCollector = null;
        eventsBroker = null;
    }

    /**
     * No check against currentTime or simulationLength: an event past the length stays queued but
     * never runs in this run.
     */
    public void postEvent(SimulationEvent event) {
        eventsQueue.add(event);
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public double getSimulationLength() {
        return simulationLength;
    }

    public NetworkArchitecture getNetworkArchitecture() {
        return networkArchitecture;
    }

    public Workload getWorkload() {
        return workload;
    }

    public StatisticsCollector getStatisticsCollector() {
        return statisticsCollector;
    }

    public ITestbedEvents getEventsBroker() {
        return eventsBroker;
    }

    public double getRunningTime() {
        return runningTime;
    }

    /**
     * Gives every testbed callback to the statistics collector and the ones the solution observes to
     * the solution, collector first since later transmissions rely on its records. Placement questions
     * go to the solution only.
     */
    private static class EventsBroker implements ITestbedEvents {

        private final StatisticsCollector collector;
        private final ObservableTestbedEventListener solution;

        EventsBroker(StatisticsCollector collector, ObservableTestbedEventListener solution) {
            this.collector = collector;
            this.solution = solution;
        }

        /**
         * Collector first, then solution, as in every callback both of them receive.
         */
        @Override
        public void onPullRequestServedLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent) {
            collector.onPullRequestServedLocally(edgeServer, pullRequestEvent);
            solution.onPullRequestServedLocally(edgeServer, pullRequestEvent);
        }

        @Override
        public boolean isAppDeployedHere(Host host, int appId) {
            return solution.isAppDeployedHere(host, appId);
        }

        @Override
        public Host findDestinationForChunkAtServerWithoutApp(ContentChunk chunk, EdgeServer edgeServer, int appId) {
            return solution.findDestinationForChunkAtServerWithoutApp(chunk, edgeServer, appId);
        }

        /**
         * Only the collector sees received pull requests; the solution hears of them through the
         * served-locally and content-reception callbacks.
         */
        @Override
        public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {
            collector.onPullRequestReceived(host, pullRequestEvent);
        }

        @Override
        public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
            collector.onAckReceived(host, ackReceivedEvent);
        }

        /**
         * The last chunk of a request's content completes its reception at this host; the solution
         * gets it with the chunk's sender as origin, so the direction tells where it came from.
         */
        @Override
        public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {
            collector.onChunkReceived(host, chunkReceivedEvent);
            ContentChunk chunk = chunkReceivedEvent.getChunk();
            // Earlier chunks reach the collector only, so the solution hears nothing until the
            // transfer ends.
            if (chunk.isLastChunk()) {
                // Stamped with the last chunk's arrival time and carrying the original request, so
                // the solution can tell which request finished.
                solution.onContentReceptionCompleted(host, new ContentReceivedEvent(chunkReceivedEvent.getEventOriginHost(),
                        host, chunkReceivedEvent.getTimestamp(), chunk.getRequestEvent()));
            }
        }

        @Override
        public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {
            collector.onPushRequestReceived(host, pushRequestEvent);
        }

        @Override
        public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {
            collector.onUserEquipmentHandover(host, handoverEvent);
            solution.onUserEquipmentHandover(host, handoverEvent);
        }

        @Override
        public void onChunkTransmittedUpwards(Host host, ContentChunk chunk) {
            collector.onChunkTransmittedUpwards(host, chunk);
        }

        /**
         * Only the downward callback carries the current time, passed on to the collector
         * unchanged.
         */
        @Override
        public void onChunkTransmittedDownwards(Host host, ContentChunk chunk, double currentTime) {
            collector.onChunkTransmittedDownwards(host, chunk, currentTime);
        }

        @Override
        public void onChunkTransmittedToSibling(Host host, ContentChunk chunk) {
            collector.onChunkTransmittedToSibling(host, chunk);
        }

        @Override
        public void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent) {
            collector.onPrefetchRequestReceived(host, prefetchRequestEvent);
            solution.onPrefetchRequestReceived(host, prefetchRequestEvent);
        }

        /**
         * Both receive the list as given, the collector first.
         */
        @Override
        public void registerInitialMobilityEvent(List<HandoverEvent> initialMobilityEvents) {
            collector.registerInitialMobilityEvent(initialMobilityEvents);
            solution.registerInitialMobilityEvent(initialMobilityEvents);
        }
    }
}
