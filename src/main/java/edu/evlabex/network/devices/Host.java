/*
 * Models a simulated network node that sends content chunks up to one parent over a shared
 * GroupedLink. Chunks wait in an uplink buffer keyed by next-hop host. One chunk at a time is
 * moved to an awaiting-ACK buffer, its bandwidth is reserved and its arrival is posted as a
 * simulation event. The next chunk goes only once no unacknowledged chunk remains for the parent.
 * Incoming events are dispatched by type to the content transmitter, handover manager or prefetch
 * manager. Each of these must be set before an event of its kind is processed.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.ContentTransmitter;
import edu.evlabex.core.HandoverManager;
import edu.evlabex.core.PrefetchManager;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.events.simulationevents.TestbedEvent;
import edu.evlabex.core.transport.chunks.ChunksBuffer;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.links.GroupedLink;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.io.Serializable;
import java.util.List;

public abstract class Host implements Serializable {

    protected int id;
    private final FileSystem fileSystem;
    protected Location location;

    private int mtu;
    protected Host parentUnit;
    protected GroupedLink groupedLinkToParent;
    /**
     * Chunks already sent to the parent whose ACK has not yet been removed from here. While this
     * holds any chunk for the parent, sendChunksToParent sends nothing.
     */
    protected final ChunksBuffer uplinkChunksAwaitingAck;
    /**
     * Chunks queued for upward transmission, keyed by the parent that was current when they were
     * added.
     */
    private final ChunksBuffer uplinkChunksBuffer;

    private ContentTransmitter contentTransmitter;
    private HandoverManager handoverManager;
    private PrefetchManager prefetchManager;

    public Host(int id, long storage, Location location, int mtu) {
        this.id = id;
        this.fileSystem = new FileSystem(this, storage);
        this.location = location;
        this.mtu = mtu;
        this.uplinkChunksAwaitingAck = new ChunksBuffer(this);
        this.uplinkChunksBuffer = new ChunksBuffer(this);
    }

    public int getId() { return id; }

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }

    public int getMtu() { return mtu; }

    public Host getParentUnit() { return parentUnit; }
    /**
     * Subclasses define how a parent is adopted. RelayingHost.assignChildren calls this after it
     * has already set the child's link, and setParent is the plain field store.
     */
    public abstract void setParentUnit(Host parent);
    protected void setParent(Host newParent) { this.parentUnit = newParent; }

    public GroupedLink getGroupedLinkToParent() { return groupedLinkToParent; }
    public void setGroupedLinkToParent(GroupedLink link) { this.groupedLinkToParent = link; }

    public void setContentTransmitter(ContentTransmitter contentTransmitter) {
        this.contentTransmitter = contentTransmitter;
    }
    public void setHandoverManager(HandoverManager handoverManager) {
        this.handoverManager = handoverManager;
    }
    protected void setPrefetchManager(PrefetchManager prefetchManager) {
        this.prefetchManager = prefetchManager;
    }

    /**
     * Transmission delay is chunkSize divided by the bandwidth still available on this host's side
     * of the link. Propagation delay is distance divided by 3e8, the speed of light. Example: 8000
     * bits at 1e6 available gives 0.008, plus 1e-5 for a distance of 3000, which is 0.00801. Zero
     * available bandwidth yields Infinity rather than an exception, because the division is in
     * double.
     */
    public double calculateTxTimeToParent(int chunkSize) {
        double bandwidthToParent = this.groupedLinkToParent.getAvailableBandwidthProvidedByMe(this);
        double transmissionDelay = chunkSize / bandwidthToParent;
        double distance = this.location.distanceTo(this.parentUnit.location);
        double propagationDelay = distance / (300 * 1e6);
        return transmissionDelay + propagationDelay;
    }

    /**
     * Gives back the chunk's size on the parent's direction of the shared link. This undoes the
     * reservation the parent made with decreaseBandwidthFromMe when it sent the chunk down.
     */
    public void increaseBandwidthFromParent(ContentChunk chunk) {
        int chunkSize = chunk.getChunkSize();
        this.groupedLinkToParent.increaseBandwidthFromMe(this.getParentUnit(), chunkSize);
    }

    /**
     * Only the listed event types are handled; any other TestbedEvent throws. A null manager for
     * the matching type fails here with a NullPointerException.
     */
    public void processEvent(TestbedEvent event) {
        if(event instanceof PullRequestEvent) {
            PullRequestEvent pullRequestEvent = (PullRequestEvent) event;
            this.contentTransmitter.onPullRequestReceived(this, pullRequestEvent);
        }

        else if(event instanceof PushRequestEvent) {
            PushRequestEvent pushRequestEvent = (PushRequestEvent) event;
            this.contentTransmitter.onPushRequestReceived(this, pushRequestEvent);
        }

        else if(event instanceof AckReceivedEvent) {
            this.contentTransmitter.onAckReceived(this, (AckReceivedEvent)event);
        }

        else if(event instanceof ChunkReceivedEvent) {
            this.contentTransmitter.onChunkReceived(this, (ChunkReceivedEvent)event);
        }

        else if(event instanceof HandoverEvent) {
            this.handoverManager.onUserEquipmentHandover(this, (HandoverEvent)event);
        }

        else if(event instanceof PrefetchRequestEvent) {
            this.prefetchManager.onPrefetchRequestReceived(this, (PrefetchRequestEvent)event);
        }

        else {
            throw new RuntimeException("Event not recognized");
        }
    }

    /**
     * Handles only ACKs to the current parent and returns false for any other host. The
     * RelayingHost override relies on that false to try its children instead.
     */
    public boolean sendAck(Host ackedHost, ContentChunk ackedChunk) {
        double txTime = 0;

        if(ackedHost == parentUnit) {
            // ACK packets are 40 bits long
            txTime = this.calculateTxTimeToParent(40);
        }
        else {
            return false;
        }

        // The extra nanosecond keeps the ACK timestamp strictly after the current simulation time.
        double timestamp = Simulation.getInstance().getCurrentTime() + txTime + 1e-09;
        TestbedEvent ackEvent = new AckReceivedEvent(this, ackedHost, timestamp, ackedChunk);
        Simulation.getInstance().postEvent(ackEvent);

        return true;
    }

    /**
     * Creates chunks numbered 0 to totalChunks-1 for the request. It only queues them, so a zero
     * or negative count adds nothing, and a send still needs sendChunksToParent.
     */
    public void addChunksForTransmissionToParent(RequestEvent requestEvent, int totalChunks, int chunkSize) {
        for(int chunkNum = 0; chunkNum < totalChunks; chunkNum++) {
            addChunkForTransmissionToParent(new ContentChunk(requestEvent, chunkNum, totalChunks, chunkSize));
        }
    }

    public void addChunkForTransmissionToParent(ContentChunk chunk) {
        // Keyed under the parent at the time of the call. After a handover these entries stay
        // under the old parent until removePendingChunksFromPreviousParent drops them.
        this.uplinkChunksBuffer.addToBuffer(this.parentUnit, chunk);
    }

    /**
     * Both conditions must hold: some chunk is pending, and no chunk sent to the parent is still
     * awaiting its ACK. Only the first chunk in the parent's list is attempted.
     */
    public void sendChunksToParent() {
        if(this.uplinkChunksBuffer.areTherePendingChunks()
                && this.uplinkChunksAwaitingAck.noChunksForHost(this.parentUnit)) {
            List<ContentChunk> chunksForHost = this.uplinkChunksBuffer.getChunksForNextHopHost(this.parentUnit);
            this.sendNextChunkToParent(chunksForHost.get(0));
        }
    }

    /**
     * The order matters. The chunk enters the ACK buffer before leaving the pending buffer, and
     * the transmission time is computed before bandwidth is reserved, so it uses the
     * pre-reservation rate. Example: 8000 bits with 1e6 available passes the check and leaves
     * 992000 available.
     */
    private void sendNextChunkToParent(ContentChunk nextChunk) {
        GroupedLink linkToParent = this.getGroupedLinkToParent();
        // Strictly greater than: a chunk exactly equal to the available bandwidth is not sent.
        if(linkToParent.getAvailableBandwidthProvidedByMe(this) > nextChunk.getChunkSize()) {
            this.uplinkChunksAwaitingAck.addToBuffer(this.parentUnit, nextChunk);
            Simulation.getInstance().getEventsBroker().onChunkTransmittedUpwards(this, nextChunk);
            boolean removed = this.uplinkChunksBuffer.removeChunkFromBuffer(this.parentUnit, nextChunk);
            if(!removed) {
                throw new RuntimeException("I could not delete the chunk from buffer!!");
            }
            double txTime = this.calculateTxTimeToParent(nextChunk.getChunkSize());
            txTime += 1e-09;
            linkToParent.decreaseBandwidthFromMe(this, nextChunk.getChunkSize());
            TestbedEvent sendChunkEvent =
                    TransmissionUtils.createEventForChunk(this, this.parentUnit, txTime, nextChunk);
            Simulation.getInstance().postEvent(sendChunkEvent);
        }
        else {
            // On failure nothing is scheduled and the chunk stays pending. It is retried only when
            // sendChunksToParent runs again, for example after an ACK or a handover.
            Logging.printWarning(String.format("Link bandwidth from %s %s to %s %s is not enough to move %s bits",
                    this.getTypeAsString(),
                    this.id,
                    this.parentUnit.getTypeAsString(),
                    this.parentUnit.id,
                    nextChunk.getChunkSize()));
        }
    }

    /**
     * Separate entry points for the ACK and handover paths. Both currently run the same send
     * check.
     */
    public void sendChunksToParentAfterAck() {
       this.sendChunksToParent();
    }

    public void sendChunksToParentAfterHandover() {
        this.sendChunksToParent();
    }

    /**
     * Looks only under the current parent. Once the list is empty, the next sendChunksToParent
     * call can send again.
     */
    public void deleteChunkFromUplinkAckBuffer(ContentChunk chunk) {
        this.uplinkChunksAwaitingAck.removeChunkFromBuffer(this.parentUnit, chunk);
    }

    public List<ContentChunk> getPendingAckChunks(Host destinationHost) {
        return uplinkChunksAwaitingAck.getChunksForNextHopHost(destinationHost);
    }

    public List<ContentChunk> getPendingChunks(Host destinationHost) {
        return uplinkChunksBuffer.getChunksForNextHopHost(destinationHost);
    }

    /**
     * Used after a parent change to drop ACK state keyed by the old parent.
     */
    public void removeChunksWaitingAckFromPreviousParent(Host previousParent) {
        this.uplinkChunksAwaitingAck.removeChunksForHost(previousParent);
    }

    public void removePendingChunksFromPreviousParent(Host previousParent) {
        this.uplinkChunksBuffer.removeChunksForHost(previousParent);
    }

    public boolean isThisMyParent(Host host) {
        // Reference equality, not an id comparison.
        return host == this.getParentUnit();
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public abstract String getTypeAsString();
}
