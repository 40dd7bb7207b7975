package edu.evlabex.network.devices;

import edu.evlabex.core.events.simulationevents.RequestEvent;

/**
 * A leaf of the hierarchy: it only sends to and receives from its base station.
 */
public class UserEquipment extends Host {

    public UserEquipment(int id, long storage, Location location, int mtu) {
        super(id, storage, location, mtu);
    }

    @Override
    public void setParentUnit(Host newParent) {
        // A null parent also fails this check and throws.
        if (newParent instanceof BaseStation) {
            this.setParent(newParent);
        }
        else {
            throw new RuntimeException("A UserEquipment's parent must be a BaseStation object");
        }
    }

    /**
     * The next hop is always the current parent, so the chunks go to the uplink queue.
     */
    public void addChunksForNewRequest(BaseStation nextHopBS, RequestEvent requestEvent, int totalChunks, int chunkSize) {
        this.addChunksForTransmissionToParent(requestEvent, totalChunks, chunkSize);
    }

    @Override
    public String toString() {
        return String.format("UserEquipment %s", this.id);
    }

    @Override
    public String getTypeAsString() {
        // This label must match "UE" in StatisticsCalculator.HOST_KINDS, or UE traffic drops out
        // of the statistics.
        return "UE";
    }
}
