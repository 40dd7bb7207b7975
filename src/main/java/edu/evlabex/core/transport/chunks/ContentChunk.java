package edu.evlabex.core.transport.chunks;

import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.network.devices.Host;

import java.io.Serializable;

/**
 * One piece of a request's content, numbered from 0 to totalChunks-1, with its size in bits. The same
 * object travels hop by hop and is acked as is, so equality is identity.
 */
public class ContentChunk implements Serializable {

    private final RequestEvent requestEvent;
    private final int chunkNumber;
    private final int totalChunks;
    private final int chunkSize;

    public ContentChunk(RequestEvent requestEvent, int chunkNumber, int totalChunks, int chunkSize) {
        this.requestEvent = requestEvent;
        this.chunkNumber = chunkNumber;
        this.totalChunks = totalChunks;
        this.chunkSize = chunkSize;
    }

    public RequestEvent getRequestEvent() {
        return requestEvent;
    }

    public int getChunkNumber() {
        return chunkNumber;
    }

    public int getTotalChunks() {
        return totalChunks;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public boolean isThisDestinationHost(Host host) {
        // Compares by identity with the request's content destination. For a prefetch that
        // destination is null, so this holds for no host.
        return requestEvent.getContentDestinationHost() == host;
    }

    public boolean isFirstChunk() {
        return chunkNumber == 0;
    }

    public boolean isLastChunk() {
        // With totalChunks 1, chunk 0 is both the first and the last chunk. With 4, the last chunk
        // is 3.
        return chunkNumber == totalChunks - 1;
    }
}
