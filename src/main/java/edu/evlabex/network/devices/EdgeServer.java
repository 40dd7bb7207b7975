/*
 * Edge host that sits under a CloudUnit, feeds BaseStation children, and exchanges chunks with
 * sibling EdgeServers over FullDuplexLinks. Content for a sibling is cut into chunks and queued in
 * siblingsChunksBuffer. sendChunkForSibling starts a transfer only when nothing is awaiting ack
 * for that sibling. sendNextChunkForSibling then moves one chunk into siblingsChunksAwaitingAck,
 * reserves link bandwidth and posts a timed event. increaseBandwidthWithSibling and
 * deleteChunkFromSiblingsAckBuffer undo the reservation and the pending entry.
 * sendChunksForSiblingsAfterAck then picks the next sibling with queued chunks in round-robin
 * order through nextSiblingHostIndex.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.events.simulationevents.TestbedEvent;
import edu.evlabex.core.transport.chunks.ChunksBuffer;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.core.transport.links.FullDuplexLink;
import edu.evlabex.core.transport.routing.RoutingTable;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.util.ArrayList;
import java.util.List;

public class EdgeServer extends AdvancedHost {

   /**
    * Sibling budget that assignSiblings splits evenly; its default is 0, so
    * setBandwidthForSiblings has to run before the siblings are assigned.
    */
   private double bandwidthForSiblings;
   /**
    * Holds links this server created plus links found on a sibling's list, so a pair of servers
    * can share one link object.
    */
   private List<FullDuplexLink> fullDuplexLinksToSiblings;

   private List<Host> siblingUnits = new ArrayList<>();
   //it will have size: #siblings, #chunks for each sibling
   protected final ChunksBuffer siblingsChunksAwaitingAck;
   //it will have size: #siblings, #chunks for each sibling
   protected final ChunksBuffer siblingsChunksBuffer;
	/**
	 * Round-robin cursor into siblingUnits, holding the index of the sibling most recently served.
	 */
	private int nextSiblingHostIndex;

	public EdgeServer(int id, long storage, Location location, int mtu) {
      super(id, storage, location, mtu);
      this.fullDuplexLinksToSiblings = new ArrayList<>();
      this.siblingsChunksAwaitingAck = new ChunksBuffer(this);
      this.siblingsChunksBuffer = new ChunksBuffer(this);
      this.nextSiblingHostIndex = 0;
   }


   @Override
   public void addChunksForTransmissionToChild(Host nextHopHost, RequestEvent requestEvent, int totalChunks, int chunkSize) {

      // Every chunk gets the full chunkSize, and numbers run from 0 to totalChunks-1. For example,
      // totalChunks 3 queues chunks 0, 1 and 2, each carrying the total 3. Zero chunks queues
      // nothing, and a hop that is not a BaseStation throws before anything is queued.
      if (nextHopHost instanceof BaseStation) {
         for (int chunkNum = 0; chunkNum < totalChunks; chunkNum++) {

            downlinkChunksBuffer.addToBuffer(nextHopHost, new ContentChunk(requestEvent, chunkNum, totalChunks, chunkSize));
         }
      }
      else{
         throw new RuntimeException(String.format("NextHop for downlink should be a BS (An %s was specified)",
							nextHopHost.getTypeAsString()));
      }

   }

   @Override
   public String toString(){
         return String.format("EdgeServer %s with Cloud Unit %s as parent, and %s children BSs",
                 this.id, this.parentUnit.getId(), this.childrenUnits.size());
   }

   @Override
   public void setParentUnit(Host newParent) {
      if (newParent instanceof CloudUnit) {
         this.setParent(newParent);
      }
      else{
         throw new RuntimeException("An EdgeServer's parent must be a Cloud Unit object");
      }
   }

   public void setSiblingUnits(List<Host> newSiblings){
      // All entries are checked before assignSiblings runs, so a bad list changes nothing.
      for (Host host : newSiblings){
            if (!(host instanceof EdgeServer)){
               throw new IllegalArgumentException("One of the new siblings is not of type EdgeServer");
            }
      }
      this.assignSiblings(newSiblings);
   }

   @Override
   public void setChildrenUnits(List<Host> newChildren) {
      for (Host host : newChildren){
         if (!(host instanceof BaseStation)){
            throw new IllegalArgumentException("One of the new children is not of type BaseStation");
         }
      }
      this.assignChildren(newChildren);
   }

   /**
    * Uses the link's currently available bandwidth, so delays grow while chunks hold reservations.
    * Example: 8000 bits over 1,000,000 bit/s is 0.008 s, and 3000 m adds 0.00001 s, giving 0.00801
    * s.
    */
   public double calculateTxTimeToSibling(int chunkSize, EdgeServer siblingHost){
			double bandwidthToSibling = findLinkWithSibling(siblingHost)
																.getAvailableBandwidth();

			// transmission delay is chunkSize in bits divided by bandwidth
      double transmissionDelay = chunkSize / bandwidthToSibling;
      double distance = this.location.distanceTo(siblingHost.location);
      //speed of light is 300000000 m/s
      double propagationDelay = distance/300000000;

			return transmissionDelay + propagationDelay;
   }

   public boolean containsBaseStation(BaseStation baseStation){
			return this.getChildrenUnits().contains(baseStation);
   }

   public void reSendChunksFromSourceBS(BaseStation targetBS, List<ContentChunk> pendingChunksInSourceBS){
      // An empty list does nothing; otherwise the chunks are queued for the target BS before the
      // downward send restarts.
      if (pendingChunksInSourceBS.size() > 0){
			// re-send (resume transmitting) chunks that were pending from source BS
			addChunksToDownlinkBuffer(targetBS, pendingChunksInSourceBS);
      	sendChunksDownwardsAfterHandover();
		}
   }

		public void updateBSInRoutingTable(UserEquipment userEquipment, BaseStation targetBS){
			// Points the UE's routing entry at the new station in the simulation-wide routing
			// table.
			RoutingTable routingTable = Simulation.getInstance().getNetworkArchitecture().getRoutingTable();
			routingTable.updateBsPartForUserEquipment(userEquipment, targetBS);
		}

   /**
    * Replaces the sibling list and splits bandwidthForSiblings evenly, so 300 over three siblings
    * gives 100 per new link. The link list is appended to, not cleared.
    */
   protected void assignSiblings(List<Host> newSiblings){
		this.siblingUnits = newSiblings;
		double bandwidthPerSibling = this.bandwidthForSiblings/newSiblings.size();
		this.validateBandwidth(bandwidthPerSibling);

		for (Host sibling : newSiblings){
			FullDuplexLink link = this.findLinkWithSibling((EdgeServer)sibling);

			// A new link is made only when the sibling holds none with this server yet; otherwise
			// both ends reuse the same object.
			if (link == null){
				link = new FullDuplexLink(this, sibling, bandwidthPerSibling);
			}
			//However we need to add this to the list of all the links
			this.fullDuplexLinksToSiblings.add(link);
		}
   }

   public void setBandwidthForSiblings(double bandwidthForSiblings){
		this.bandwidthForSiblings = bandwidthForSiblings;
   }

   public double getBandwidthForSiblings(){
		return this.bandwidthForSiblings;
   }

   private FullDuplexLink findLinkWithSibling(EdgeServer siblingHost){

      //since the way we build a link with sibling makes it a little harder to find
      //than my GroupedLinks to parent and children, I find it from the sibling
      List<FullDuplexLink> linksOfSibling = siblingHost.getFullDuplexLinksToSiblings();

      // Returns the first link on the sibling's list that involves this server, or null when there
      // is none.
      for (FullDuplexLink link : linksOfSibling){
         if (link.isThereALinkWith(this)){
            return link;
         }
      }

      return null;
   }

   public List<FullDuplexLink> getFullDuplexLinksToSiblings() {
      return this.fullDuplexLinksToSiblings;
   }

		@Override
		public boolean sendAck(Host ackedHost, ContentChunk ackedChunk) {
			// Parent and child acks are handled by the inherited logic; a sibling is checked only
			// when that logic declines.
			if (super.sendAck(ackedHost, ackedChunk)){
				return true;
			}
			// Arrival time is the current time plus the ack's transfer time to the sibling plus
			// the send delay. A host that is neither handled by super nor a sibling yields false.
			if (this.siblingUnits.contains(ackedHost)){
				//send to another ES
				int chunkSize = 40; //size of an ack
				double txTime = calculateTxTimeToSibling(chunkSize, (EdgeServer)ackedHost);
				// A 1 nsec delay is added for this 'send' operation
				double timestamp = Simulation.getInstance().getCurrentTime() + txTime + 0.000000001;
				TestbedEvent ackEvent = new AckReceivedEvent(this, ackedHost, timestamp, ackedChunk);
				Simulation.getInstance().postEvent(ackEvent);
				return true;
			}

			return false;
		}


   public void addChunksForTransmissionToSibling(EdgeServer nextHopES, RequestEvent requestEvent,
																								 int totalChunks, int chunkSize){

      // Same chunk numbering as the child path, with no type check because the parameter is
      // already an EdgeServer.
      for (int chunkNum = 0; chunkNum < totalChunks; chunkNum++) {

				siblingsChunksBuffer.addToBuffer(nextHopES, new ContentChunk(requestEvent, chunkNum, totalChunks, chunkSize));
      }

   }

	public void addChunkForTransmissionToSibling(EdgeServer edgeServer, ContentChunk contentChunk) {
		siblingsChunksBuffer.addToBuffer(edgeServer, contentChunk);
	}

	public void sendChunkForSibling(EdgeServer siblingES){
		// At most one chunk per sibling is in flight, because a new send starts only when nothing
		// is awaiting ack for it. At least one chunk must be queued for that sibling, since get(0)
		// on an empty list throws.
		if (this.siblingsChunksAwaitingAck.noChunksForHost(siblingES)){

			//must set the  next host to be one later than this, so the order is kept
			this.nextSiblingHostIndex = this.siblingUnits.indexOf(siblingES);

      List<ContentChunk> chunksForHost = siblingsChunksBuffer.getChunksForNextHopHost(siblingES);

			ContentChunk nextChunk = chunksForHost.get(0);
			sendNextChunkForSibling(siblingES, nextChunk);
		}
	}

	private void sendNextChunkForSibling(EdgeServer nextHopHost, ContentChunk nextChunk){

		FullDuplexLink linkToSibling = this.findLinkWithSibling(nextHopHost);

      // The check is strict: with 1000 available, a 1000-bit chunk is not sent. On failure only a
      // warning is logged, and the chunk stays queued with nothing awaiting ack.
      if (linkToSibling.getAvailableBandwidth() > nextChunk.getChunkSize()) {

			//first we add the chunk to the awaitingAckBuffer
			siblingsChunksAwaitingAck.addToBuffer(nextHopHost, nextChunk);

			//notify chunk transmitted to EventsBroker
			Simulation.getInstance().getEventsBroker().onChunkTransmittedToSibling(this, nextChunk);

			// The chunk enters the ack buffer before it leaves the send buffer; a failed removal
			// throws.
			boolean removed = this.siblingsChunksBuffer.removeChunkFromBuffer(nextHopHost, nextChunk);
			if (!removed){
				throw new RuntimeException("I could not delete the chunk from buffer!!");
			}

			double txTime = calculateTxTimeToSibling(nextChunk.getChunkSize(), nextHopHost);
			// A 1 nsec delay is added for this 'send' operation
			txTime = txTime + 0.000000001;

			//I need to reduce linkBandwidth
			linkToSibling.reduceAvailableBandwidth(nextChunk.getChunkSize());
			// Bandwidth is reserved by the chunk size before the event is posted, and
			// increaseBandwidthWithSibling gives the same amount back.
			TestbedEvent sendChunkEvent = TransmissionUtils.createEventForChunk(this, nextHopHost, txTime, nextChunk);
			Simulation.getInstance().postEvent(sendChunkEvent);

      }
      else{
          Logging.printWarning(String.format("Link bandwidth from %s %s to %s %s is not enough to move %s bits",
                  this.getTypeAsString(), this.id, nextHopHost.getTypeAsString(), nextHopHost.id, nextChunk.getChunkSize()));

			}
	}



	public void increaseBandwidthWithSibling(EdgeServer siblingHost, ContentChunk chunk) {
		// Returns the chunk's size to the shared link, undoing the reservation made when it was
		// sent.
		FullDuplexLink linkWithSibling = findLinkWithSibling(siblingHost);
		linkWithSibling.increaseAvailableBandwidth(chunk.getChunkSize());
	}

	public void deleteChunkFromSiblingsAckBuffer(EdgeServer edgeServer, ContentChunk chunk) {
			// The result of the removal is not checked, so a chunk that is not buffered is passed
			// over without error.
			siblingsChunksAwaitingAck.removeChunkFromBuffer(edgeServer, chunk);
	}

	public void sendChunksForSiblingsAfterAck() {
		// we just need to re-start sending to siblings as well
			if (this.siblingsChunksBuffer.areTherePendingChunks()){
				//we find the next sibling that have chunks to send
				List<ContentChunk> chunksForSibling;
				EdgeServer nextSibling;
				// The cursor moves before the first check, so the sibling just served is tried
				// last. Example: with three siblings, cursor 1, sibling 2 empty and sibling 0
				// holding chunks, the cursor goes to 2 then 0, and sibling 0 is sent to. The loop
				// ends only when some listed sibling has queued chunks.
				do{
					this.nextSiblingHostIndex++;
					if (nextSiblingHostIndex >= siblingUnits.size()){
						this.nextSiblingHostIndex = 0;
					}
					nextSibling = (EdgeServer) siblingUnits.get(nextSiblingHostIndex);
					chunksForSibling = this.siblingsChunksBuffer.getChunksForNextHopHost(nextSibling);
				} while (chunksForSibling.isEmpty());

				ContentChunk nextChunk = chunksForSibling.get(0);
				this.sendNextChunkForSibling(nextSibling, nextChunk);
			}

		}

	@Override
	public String getTypeAsString() {
		return "ES";
	}

	public List<Host> getSiblingUnits() {
		return this.siblingUnits;
	}
}
