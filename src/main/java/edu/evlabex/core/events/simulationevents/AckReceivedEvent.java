package edu.evlabex.core.events.simulationevents;

import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.Host;

/**
 * The acknowledgement of a chunk, sent by the host that received it back to the host that sent it.
 */
public class AckReceivedEvent extends TestbedEvent {

    /**
     * The same chunk object that was sent, so the sender can match it by identity.
     */
    private final ContentChunk contentChunk;

    /**
     * eventOriginHost is the host sending the ack, and eventDestinationHost is the host that sent
     * the chunk.
     */
    public AckReceivedEvent(Host eventOriginHost, Host eventDestinationHost, double timestamp, ContentChunk contentChunk) {
        super(eventOriginHost, eventDestinationHost, timestamp);
        this.contentChunk = contentChunk;
    }

    public ContentChunk getContentChunk() {
        return contentChunk;
    }
}
