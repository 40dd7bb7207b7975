/*
 * Abstract relaying host whose subclasses must implement queuing a request's content as a number
 * of fixed-size chunks bound for a child next hop.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.events.simulationevents.RequestEvent;

public abstract class AdvancedHost extends RelayingHost{



   public AdvancedHost(int id, long storage, Location location, int mtu){
      super(id, storage, location, mtu);
   }

    public abstract void addChunksForTransmissionToChild(Host nextHopHost, RequestEvent requestEvent, int totalChunks, int chunkSize);


}
