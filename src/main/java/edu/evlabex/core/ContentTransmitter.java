package edu.evlabex.core;

import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.network.devices.Host;

/**
 * How a kind of host moves content: each host hands the transport events it receives to its transmitter.
 */
public interface ContentTransmitter {

    /**
     * For every handler, host is the host that received the event.
     */
    void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent);

    void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent);

    /**
     * This is called once per chunk, not once per content item.
     */
    void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent);

    void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent);
}
