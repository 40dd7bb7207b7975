/*
 * Extends Host with a downlink side. Its total child bandwidth is split evenly into one
 * GroupedLink per child, and the same link object is also each child's link to its parent.
 * Downlink chunks queue per child and are served round-robin, one chunk per call, with bandwidth
 * reserved until the child releases it. sendAck first tries the parent path in Host and then the
 * children.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.TestbedEvent;
import edu.evlabex.core.transport.chunks.ChunksBuffer;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.links.GroupedLink;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RelayingHost extends Host {

    /**
     * Filled by assignChildren. Lookups for a host that is not a child return null, since this is
     * a plain HashMap.
     */
    protected Map<Host, GroupedLink> groupedLinksToChildren;
    protected List<Host> childrenUnits;

    /**
     * Keyed by child host, but also queried and pruned by UE id for handovers.
     */
    protected ChunksBuffer downlinkChunksBuffer;
    private final ChunksBuffer downlinkChunksAwaitingAck;

    /**
     * Both totals must be set before assignChildren, which divides them among the children.
     */
    protected double totalUplinkBwForChildren;
    protected double totalDownlinkBwForChildren;

    /**
     * Index of the child served last. sendChunksDownwards starts from the one after it.
     */
    private int nextChildHostIndex;

    public RelayingHost(int id, long storage, Location location, int mtu) {
        super(id, storage, location, mtu);

        this.childrenUnits = new ArrayList<>();
        this.downlinkChunksAwaitingAck = new ChunksBuffer(this);
        this.downlinkChunksBuffer = new ChunksBuffer(this);
        this.groupedLinksToChildren = new HashMap<>();
        this.nextChildHostIndex = 0;
    }

    private double calculateTxTimeToChild(GroupedLink linkToChild, int chunkSize, Host childHost) {
        double bandwidthToChild = linkToChild.getAvailableBandwidthProvidedByMe(this);
        double transmissionDelay = chunkSize / bandwidthToChild;
        double distance = this.location.distanceTo(childHost.location);
        double propagationDelay = distance / (300 * 1e6);
        return transmissionDelay + propagationDelay;
    }

    /**
     * An unknown child gives a null link, so the rate lookup throws a NullPointerException.
     */
    public double calculateTxTimeToChild(Host childHost, int chunkSize) {
        GroupedLink linkWithChild = this.findLinkWithChild(childHost);
        return calculateTxTimeToChild(linkWithChild, chunkSize, childHost);
    }

    public void deleteChunkFromDownlinkAckBuffer(Host childHost, ContentChunk chunk) {
        this.downlinkChunksAwaitingAck.removeChunkFromBuffer(childHost, chunk);
    }

    public List<ContentChunk> getPendingAckChunksForUE(int ueId) {
        return downlinkChunksAwaitingAck.getChunksForUE(ueId);
    }

    /**
     * Drops unacknowledged chunks that belong to the UE's id, for use when that UE hands over
     * elsewhere.
     */
    public void removeChunksWaitingAckForMovingUE(UserEquipment userEquipment) {
        this.downlinkChunksAwaitingAck.removeChunksForMovingUe(userEquipment.id);
    }

    public void removePendingChunksForMovingUE(UserEquipment movingUE) {
        this.downlinkChunksBuffer.removeChunksForMovingUe(movingUE.id);
    }

    public void addChunkToDownlinkBuffer(Host childHost, ContentChunk chunk) {
        this.downlinkChunksBuffer.addToBuffer(childHost, chunk);
    }

    public void addChunksToDownlinkBuffer(Host childHost, List<ContentChunk> chunks) {
        this.downlinkChunksBuffer.addToBuffer(childHost, chunks);
    }

    public List<ContentChunk> getPendingChunksForUE(int ueId) {
        return this.downlinkChunksBuffer.getChunksForUE(ueId);
    }

    public List<Host> getChildrenUnits() {
        return childrenUnits;
    }

    public Host getChildUnit(int childrenId) {
        // Linear search by id. It returns the first match, or null if no child has that id.
        return childrenUnits.stream().filter(cu -> cu.getId() == childrenId).findFirst().orElse(null);
    }

    public abstract void setChildrenUnits(List<Host> children);

    /**
     * Even split: a downlink total of 100e6 over 4 children gives 25e6 per child, and uplink is
     * split the same way. The link is stored on the child before setParentUnit runs, so the
     * child's override already sees it.
     */
    protected void assignChildren(List<Host> newChildren) {
        this.childrenUnits = newChildren;

        double uplinkPerChild = this.getTotalUplinkBwForChildren() / newChildren.size();
        double downlinkPerChild = this.getTotalDownlinkBwForChildren() / newChildren.size();

        validateBandwidth(downlinkPerChild);
        validateBandwidth(uplinkPerChild);

        for(Host child : newChildren) {
            // Argument order is downlink first, then uplink.
            GroupedLink groupedLink = new GroupedLink(this, child, downlinkPerChild, uplinkPerChild);
            groupedLinksToChildren.put(child, groupedLink);
            child.setGroupedLinkToParent(groupedLink);
            child.setParentUnit(this);
        }
    }

    /**
     * Zero only logs a warning; a negative value throws.
     */
    protected void validateBandwidth(double bandwidth) {
        if(bandwidth == 0) {
            Logging.printWarning("Warning, assigning a bandwidth of 0");
        }
        if(bandwidth < 0) {
            throw new IllegalArgumentException(String.format(
                    "Can't assign bandwidth for the siblings of this unit %s", bandwidth));
        }
    }

    public double getTotalUplinkBwForChildren() {
        return this.totalUplinkBwForChildren;
    }

    public void setTotalUplinkBwForChildren(double totalUplinkBwForChildren) {
        this.totalUplinkBwForChildren = totalUplinkBwForChildren;
    }

    public double getTotalDownlinkBwForChildren() {
        return this.totalDownlinkBwForChildren;
    }

    public void setTotalDownlinkBwForChildren(double totalDownlinkBwForChildren) {
        this.totalDownlinkBwForChildren = totalDownlinkBwForChildren;

    }

    protected GroupedLink findLinkWithChild(Host childHost) {
        return this.groupedLinksToChildren.get(childHost);
    }

    /**
     * Round-robin: with 3 children and index 2, the next pass wraps to 0. It skips children with
     * nothing pending until one has chunks, so the loop relies on the pending chunks being keyed
     * by a host in childrenUnits. Unlike the per-host send, it does not check that child's ACK
     * buffer.
     */
    private void sendChunksDownwards() {
        if(this.downlinkChunksBuffer.areTherePendingChunks()) {
            Host nextHost;
            List<ContentChunk> chunksForChild;

            do {
                this.nextChildHostIndex++;
                if(this.nextChildHostIndex >= this.childrenUnits.size()) {
                    this.nextChildHostIndex = 0;
                }

                nextHost = this.childrenUnits.get(nextChildHostIndex);
                chunksForChild = this.downlinkChunksBuffer.getChunksForNextHopHost(nextHost);

            } while(chunksForChild.isEmpty());

            ContentChunk nextChunk = chunksForChild.get(0);
            this.sendNextChunkDownwards(nextHost, nextChunk);
        }
    }

    public void sendChunksDownwardsAfterHandover() {
        this.sendChunksDownwards();
    }

    public void sendChunksDownwardsAfterAck() {
        this.sendChunksDownwards();
    }

    public void sendChunkDownwardsForHost(Host childDevice) {
        // Sends only when this child has no unacknowledged chunk, and requires at least one
        // pending chunk for it. Setting the index makes the next round-robin pass start after this
        // child.
        if(this.downlinkChunksAwaitingAck.noChunksForHost(childDevice)) {
            // indexOf gives -1 for a non-child, which the next increment turns into 0.
            this.nextChildHostIndex = this.childrenUnits.indexOf(childDevice);
            List<ContentChunk> chunksForHost =this.downlinkChunksBuffer.getChunksForNextHopHost(childDevice);
            this.sendNextChunkDownwards(childDevice, chunksForHost.get(0));
        }
    }

    /**
     * Mirrors the uplink send: the chunk is moved to the ACK buffer, the strict bandwidth check
     * applies, and bandwidth is reserved until the child releases it with increaseBandwidthFromParent.
     */
    private void sendNextChunkDownwards(Host nextHopHost, ContentChunk nextChunk) {
        GroupedLink linkToChild = this.findLinkWithChild(nextHopHost);
        double currentTime = Simulation.getInstance().getCurrentTime();

        if(linkToChild.getAvailableBandwidthProvidedByMe(this) > nextChunk.getChunkSize()) {
            this.downlinkChunksAwaitingAck.addToBuffer(nextHopHost, nextChunk);
            // The broker receives the time the send started, not the arrival time.
            Simulation.getInstance().getEventsBroker().onChunkTransmittedDownwards(this, nextChunk, currentTime);
            boolean removed = this.downlinkChunksBuffer.removeChunkFromBuffer(nextHopHost, nextChunk);
            if(!removed) {
                throw new RuntimeException("I could not delete the chunk from buffer!!");
            }
            double txTime = this.calculateTxTimeToChild(linkToChild, nextChunk.getChunkSize(), nextHopHost);
            txTime += 1e-09;
            // Reserve bandwidth only after the transmission time has been computed at the current
            // rate.
            linkToChild.decreaseBandwidthFromMe(this, nextChunk.getChunkSize());
            TestbedEvent sendChunkEvent =
                    TransmissionUtils.createEventForChunk(this, nextHopHost, txTime, nextChunk);
            Simulation.getInstance().postEvent(sendChunkEvent);
        }
        else {
            Logging.printWarning(String.format("Link bandwidth from %s %s to %s %s is not enough to move %s bits",
                    this.getTypeAsString(),
                    this.id,
                    nextHopHost.getTypeAsString(),
                    nextHopHost.id,
                    nextChunk.getChunkSize()));
        }
    }

    /**
     * Releases the child's direction of the shared link. This pairs with the child's
     * decreaseBandwidthFromMe in Host.sendNextChunkToParent.
     */
    public void increaseBandwidthFromChild(ContentChunk chunk, Host childHost) {
        GroupedLink linkWithChild = this.findLinkWithChild(childHost);
        linkWithChild.increaseBandwidthFromMe(childHost, chunk.getChunkSize());
    }

    // overriding
    @Override
    public boolean sendAck(Host ackedHost, ContentChunk ackedChunk) {
        // The parent path wins when the acked host is the parent. Otherwise a 40-bit ACK goes to a
        // child, and the method returns false for any other host.
        if(super.sendAck(ackedHost, ackedChunk)) return true;

        double txTime = 0;

        if(childrenUnits.contains(ackedHost)) {
            // ACK packets are 40 bits long
            txTime = calculateTxTimeToChild(ackedHost, 40);
        }
        else {
            return false;
        }

        double timestamp = Simulation.getInstance().getCurrentTime() + txTime + 1e-09;
        TestbedEvent ackEvent = new AckReceivedEvent(this, ackedHost, timestamp, ackedChunk);
        Simulation.getInstance().postEvent(ackEvent);

        return true;
    }
}
