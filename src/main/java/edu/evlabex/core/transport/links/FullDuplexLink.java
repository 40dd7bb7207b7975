/*
 * Links two hosts through one bandwidth pool that starts fully available. It can report whether a
 * host is one of its two ends, checked by reference.
 */
package edu.evlabex.core.transport.links;

import edu.evlabex.network.devices.Host;

public class FullDuplexLink extends Link {
  private Host hostA;

  private Host hostB;

  public FullDuplexLink(Host hostA, Host hostB, double totalBandwidth) {
    this.hostA = hostA;
    this.hostB = hostB;
    this.totalBandwidth = totalBandwidth;
    this.availableBandwidth = totalBandwidth;
  }

  public boolean isThereALinkWith(Host otherHost) {
    if (hostA == otherHost || hostB == otherHost)
      return true;
    return false;
  }
}
