/*
 * Carries one content chunk between two hosts; the reception time becomes the event timestamp, so
 * the chunk is handled at the moment it arrives.
 */
package edu.evlabex.core.events.simulationevents;

import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.Host;

/**
 * A chunk arriving at the destination host at the reception time.
 */
public class ChunkReceivedEvent extends TestbedEvent {

    private final ContentChunk chunk;

    public ChunkReceivedEvent(Host eventOriginHost, Host eventDestinationHost, double receptionTime, ContentChunk chunk) {
        super(eventOriginHost, eventDestinationHost, receptionTime);
        this.chunk = chunk;
    }

    public ContentChunk getChunk() {
        return chunk;
    }
}
