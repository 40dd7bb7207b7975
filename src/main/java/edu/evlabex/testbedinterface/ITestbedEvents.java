/*
 * Declares the callbacks through which the testbed reports request, chunk, ack, handover and
 * prefetch activity per host, plus two placement queries it needs answered. Six of these methods
 * share their signatures with the plugged-in solution's listener interface.
 */
package edu.evlabex.testbedinterface;

import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;

import java.util.List;

/**
 * What the testbed reports while it runs, and the placement questions it asks.
 */
public interface ITestbedEvents {

    void onPullRequestServedLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent);

    /**
     * Answers whether the app with this id runs on the given host; the next method covers the case
     * where it does not.
     */
    boolean isAppDeployedHere(Host host, int appId);

    /**
     * Gives the host to which a chunk should go when the edge server holding it lacks the app.
     */
    Host findDestinationForChunkAtServerWithoutApp(ContentChunk chunk, EdgeServer edgeServer, int appId);

    void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent);

    void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent);

    void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent);

    void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent);

    void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent);

    /**
     * The chunk passed in carries its request and chunk number, so the implementation can tell
     * which request and position it belongs to.
     */
    void onChunkTransmittedUpwards(Host host, ContentChunk chunk);

    /**
     * Only the downward transmission callback also gets the current simulation time.
     */
    void onChunkTransmittedDownwards(Host host, ContentChunk chunk, double currentTime);

    void onChunkTransmittedToSibling(Host host, ContentChunk chunk);

    void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent);

    /**
     * Receives the handover events scheduled before the run, as a list.
     */
    void registerInitialMobilityEvent(List<HandoverEvent> initialMobilityEvents);
}
