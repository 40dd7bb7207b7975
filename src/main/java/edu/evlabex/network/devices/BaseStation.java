/*
 * Relaying host that accepts only an EdgeServer parent and UserEquipment children, and stores a
 * coverage range. The station's total uplink and downlink budgets for children are shared equally
 * among the current children. appendChild and deleteChild change the child list and then walk each
 * remaining GroupedLink. They shift both its total and its per-direction bandwidth by the gap
 * between its old share and the new equal share.
 */
package edu.evlabex.network.devices;

import edu.evlabex.core.transport.links.GroupedLink;
import edu.evlabex.utils.Logging;

import java.util.List;

public class BaseStation extends RelayingHost{

   private final double range;

   public BaseStation(int id, long storage, Location location, int mtu, double range) {
      super(id, storage, location,mtu);
      this.range=range;
   }


	@Override
	public String toString(){
		return  String.format("BaseStation %s with Edge Server %s as parent, and %s children UEs",
						this.id, this.parentUnit.id ,this.childrenUnits.size());
	}

   @Override
   public void setParentUnit(Host newParent) {
      // Any parent that is not an EdgeServer is rejected with an exception, and the current parent
      // is kept.
      if (newParent instanceof EdgeServer){
         this.setParent(newParent);
      }
      else{
         throw new RuntimeException("A BaseStation's parent must be an EdgeServer object");
      }
   }

	@Override
	public void setChildrenUnits(List<Host> newChildren) {
		// Every entry is checked before assignChildren runs, so one bad element leaves the
		// existing children untouched.
		for (Host host : newChildren){
			if (! (host instanceof UserEquipment)){
				throw new IllegalArgumentException("One of the new children is not of type UserEquipment");
			}
		}
		this.assignChildren(newChildren);
	}


	/**
	 * The UE is removed from the list first so that the bandwidth reshuffle in deleteLinkWithChild
	 * divides by the reduced count. An unknown child is logged and raises an exception without
	 * touching any link.
	 */
	public void deleteChild(Host child){
		boolean removed = this.childrenUnits.remove(child);
		if (!removed){
			Logging.printError("Cannot erase the UE from the list of children for this host");
			throw new RuntimeException("Cannot erase the UE from the list of children for this host");
		}
		else{
			// Clears the child's parent and link references so it no longer points at this
			// station.
			child.parentUnit = null;
			child.groupedLinkToParent = null;
			this.deleteLinkWithChild(child);
		}
	}

	protected void deleteLinkWithChild(Host child){
		// Map remove returns null when no link is stored for the child, which is treated as an
		// error.
		GroupedLink removed = this.groupedLinksToChildren.remove(child);
		if (removed == null){
			Logging.printError("Cannot remove the link with specified child");
			throw new RuntimeException("Cannot remove the link with specified child");
		}
		else{
			this.reassignBandwidthWhenRemovingUe();
		}
	}

	/**
	 * when a child UE is removed from the list of children, we must increase
	 * (or re-assign) bandwidth back to each child.
	 */
	private void reassignBandwidthWhenRemovingUe(){
		// Example: a downlink total of 120 with three remaining children gives 40 each, so a link
		// that held 30 under four children is raised by 10. With no children left the division
		// gives a non-finite share, but the loop never runs, so no link changes.
		int size = childrenUnits.size();
		double uplinkPerChild = this.totalUplinkBwForChildren/size;
		double downlinkPerChild = this.totalDownlinkBwForChildren/size;

		for (Host child : childrenUnits){
			//recover the link between parent (this) and child
			GroupedLink groupedLink = this.findLinkWithChild(child);

			double currentDownloadBw = groupedLink.getTotalBandwidthProvidedByMe(this);
			double currentUploadBw = groupedLink.getTotalBandwidthProvidedByMe(child);


			double downloadIncrease = downlinkPerChild - currentDownloadBw;
			double uploadIncrease = uplinkPerChild - currentUploadBw;

			// The link's total and its current bandwidth move by the same delta, on this station's
			// side for downlink and on the child's side for uplink.
			groupedLink.increaseTotalBandwidthFromMe(this, downloadIncrease);
			groupedLink.increaseBandwidthFromMe(this, downloadIncrease);

			groupedLink.increaseTotalBandwidthFromMe(child, uploadIncrease);
			groupedLink.increaseBandwidthFromMe(child, uploadIncrease);
		}

	}



	public void appendChild(Host child){
		if (!(child instanceof UserEquipment)){
			throw new RuntimeException("The child must be of type User Equipment");
		}
		else{
			// The child's own setParentUnit runs before any link is built, so an exception from it
			// stops the attach before bandwidth is touched.
			child.setParentUnit(this);
			this.appendLinkWithChild(child);
		}
	}

	protected void appendLinkWithChild(Host newChild){
		// Shares are computed for the count that includes the newcomer, before it is added, and
		// the loop below only adjusts the old children because the newcomer has no link yet.
		// Example: a downlink total of 100 with three children at 33.3 each; the newcomer makes
		// four, so each existing link drops by 8.3 and the new link starts at 25.
		int newNumOfChildren = childrenUnits.size()+1;

		double uplinkPerChild = this.totalUplinkBwForChildren/newNumOfChildren;
		double downlinkPerChild = this.totalDownlinkBwForChildren/newNumOfChildren;

		// For each of the existing children update their GroupedLink object
		for (Host child : childrenUnits){
			//recover the link between parent (this) and child
			GroupedLink groupedLink = this.findLinkWithChild(child);

			double currentDownloadBw = groupedLink.getTotalBandwidthProvidedByMe(this);
			double currentUploadBw = groupedLink.getTotalBandwidthProvidedByMe(child);


			double downloadDecrease = currentDownloadBw - downlinkPerChild;
			double uploadDecrease = currentUploadBw - uplinkPerChild;

			groupedLink.decreaseTotalBandwidthFromMe(this, downloadDecrease);
			groupedLink.decreaseBandwidthFromMe(this, downloadDecrease);

			groupedLink.decreaseTotalBandwidthFromMe(child, uploadDecrease);
			groupedLink.decreaseBandwidthFromMe(child, uploadDecrease);
		}

		//now add the child to the list of children
		this.childrenUnits.add(newChild);

		//we need to create the GroupedLink object between the new child and its parent
		GroupedLink groupedLink = new GroupedLink(this, newChild, downlinkPerChild, uplinkPerChild);
		// Registering the link under the child lets findLinkWithChild and deleteLinkWithChild
		// locate it later.
		this.groupedLinksToChildren.put(newChild, groupedLink);

		//finally the new child gets its groupedLink object to its parent
		newChild.groupedLinkToParent = groupedLink;
	}



   public double getRange(){
      return this.range;
   }

   /**
    * Membership test through the children list, so it follows equals on the hosts.
    */
   public boolean containsUserEquipment(UserEquipment userEquipment){
		return this.childrenUnits.contains(userEquipment);
   }

	@Override
	public String getTypeAsString() {
		return "BS";
	}



}
