package edu.evlabex.core.transport.links;

import edu.evlabex.network.devices.Host;

/**
 * One direction of a GroupedLink: traffic sent by origin to destination, with its own bandwidth.
 */
public class HalfDuplexLink extends Link {

  /**
   * Starts with all of its bandwidth available.
   */
  public HalfDuplexLink(Host origin, Host destination, double bandwidth) {
    this.totalBandwidth = bandwidth;
    this.availableBandwidth = bandwidth;
  }
}
