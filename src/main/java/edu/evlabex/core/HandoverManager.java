package edu.evlabex.core;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.network.devices.Host;

/**
 * How a kind of host takes part in a user equipment's handover.
 */
public interface HandoverManager {

    /**
     * Called on each host involved; host tells which one handles it.
     */
    void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent);
}
