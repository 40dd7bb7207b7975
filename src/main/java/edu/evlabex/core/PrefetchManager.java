package edu.evlabex.core;

import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.network.devices.Host;

/**
 * How a host handles a prefetch request; the cloud's one hands it to the events broker.
 */
public interface PrefetchManager {

    /**
     * host is the host where the prefetch request arrived.
     */
    void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent);
}
