/*
 * Keeps one host's counters for one request: fixed identity fields set at construction, plus chunk
 * counters and two timestamps updated as chunks move. A request that passes through several hosts
 * has one such record per host, each keyed by the same request id.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * What one host saw of one request: chunks received and sent in each direction, and when the
 * first and the last chunk arrived (-1 until they do).
 */
public abstract class Request {

    private final int requestId;
    private final Host currentHost;
    private final Content referredContent;
    private final double requestTimestamp;
    /**
     * Expected number of chunks; nothing in this class compares the counters against it.
     */
    private final long totalChunks;

    /**
     * These counters start at 0 and each increase call adds exactly one, so a counter equals the
     * number of calls made for that direction.
     */
    private long receivedChunks;
    private long transmittedChunksUpwards;
    private long transmittedChunksDownwards;
    private long transmittedChunksSiblings;
    /**
     * -1 means not yet; simulation times are taken to be non-negative, so any set value replaces
     * the sentinel.
     */
    private double firstChunkReceivedAt = -1;
    private double completedAt = -1;

    public Request(int requestId, Host currentHost, Content referredContent, double requestTimestamp, long totalChunks) {
        this.requestId = requestId;
        this.currentHost = currentHost;
        this.referredContent = referredContent;
        this.requestTimestamp = requestTimestamp;
        this.totalChunks = totalChunks;
    }

    public int getRequestId() {
        return requestId;
    }

    public Host getCurrentHost() {
        return currentHost;
    }

    public Content getReferredContent() {
        return referredContent;
    }

    public double getRequestTimestamp() {
        return requestTimestamp;
    }

    public long getTotalChunks() {
        return totalChunks;
    }

    public long getReceivedChunks() {
        return receivedChunks;
    }

    public void increaseReceivedChunks() {
        receivedChunks++;
    }

    public long getTransmittedChunksUpwards() {
        return transmittedChunksUpwards;
    }

    public void increaseTransmittedChunksUpwards() {
        transmittedChunksUpwards++;
    }

    public long getTransmittedChunksDownwards() {
        return transmittedChunksDownwards;
    }

    public void increaseTransmittedChunksDownwards() {
        transmittedChunksDownwards++;
    }

    public long getTransmittedChunksSiblings() {
        return transmittedChunksSiblings;
    }

    public void increaseTransmittedChunksSiblings() {
        transmittedChunksSiblings++;
    }

    public double getFirstChunkReceivedAt() {
        return firstChunkReceivedAt;
    }

    public void setFirstChunkReceivedAt(double firstChunkReceivedAt) {
        this.firstChunkReceivedAt = firstChunkReceivedAt;
    }

    public double getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(double completedAt) {
        this.completedAt = completedAt;
    }

    /**
     * True once setCompletedAt has stored a time of 0 or more; a record left at -1 counts as
     * unfinished, for example setting 3.2 makes it complete.
     */
    public boolean isCompleted() {
        return completedAt >= 0;
    }
}
