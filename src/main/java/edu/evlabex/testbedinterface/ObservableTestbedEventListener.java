/*
 * Defines what the plugged-in solution implements: it is told about completed content receptions,
 * locally served pulls, handovers and prefetch requests, and answers the same two placement
 * queries as the testbed interface. It gets no per-chunk or ack callbacks, only whole-content
 * completion.
 */
package edu.evlabex.testbedinterface;

import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;

import java.util.List;

/**
 * The solution plugged into the testbed: it observes application events and answers placement
 * questions.
 */
public interface ObservableTestbedEventListener {

    /**
     * Fires once for a whole content item rather than per chunk.
     */
    void onContentReceptionCompleted(Host host, ContentReceivedEvent contentReceivedEvent);

    void onPullRequestServedLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent);

    void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent);

    void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent);

    boolean isAppDeployedHere(Host host, int appId);

    Host findDestinationForChunkAtServerWithoutApp(ContentChunk chunk, EdgeServer edgeServer, int appId);

    /**
     * Hands the solution the handover events scheduled before the run, so it can plan for known
     * mobility.
     */
    void registerInitialMobilityEvent(List<HandoverEvent> initialMobilityEvents);

    // Events the solution schedules itself before the run starts.
    List<SimulationEvent> createInitialControlEvents();
}
