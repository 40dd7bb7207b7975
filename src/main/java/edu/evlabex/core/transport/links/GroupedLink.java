/*
 * Routes every bandwidth query or update to the half link whose origin is the given host, with
 * hosts compared by reference.
 */
package edu.evlabex.core.transport.links;

import edu.evlabex.network.devices.Host;

import java.io.Serializable;

/*
  The GroupedLink represents a pair of halfDuplexLinks that connects two Hosts.
  Provides access to both HalfDupLinks, and also gateway methods to easily access their relevant info,
  methods such as getAvailableBandwidthProvidedByMe(Host host)
 */
public class GroupedLink implements Serializable {
  private Host hostA;

  private Host hostB;
  /**
   * AB carries traffic from hostA to hostB with bandwidthAB, and BA carries the reverse direction.
   */
  private HalfDuplexLink halfDuplexLinkAB, halfDuplexLinkBA;

  //todo simulate (and incorporate) limited bandwidth provided by the upper level infrastructure
  public GroupedLink(Host hostA, Host hostB, double bandwidthAB, double bandwidthBA) {
    this.hostA = hostA;
    this.hostB = hostB;
    halfDuplexLinkAB = new HalfDuplexLink(hostA, hostB, bandwidthAB);
    halfDuplexLinkBA= new HalfDuplexLink(hostB, hostA, bandwidthBA);
  }

  /**
   * Both directions start at zero bandwidth. Totals can later be raised through
   * increaseTotalBandwidthFromMe.
   */
  public GroupedLink(Host hostA, Host hostB) {
    this(hostA, hostB, 0, 0);
  }

  /**
   * Returns null for a host that is neither end.
   */
  public HalfDuplexLink getLinkWithOrigin(Host origin) {

    if (origin == hostA)
      return halfDuplexLinkAB;
    if (origin == hostB)
      return halfDuplexLinkBA;
    return null;
  }

  /**
   * The order of the arguments does not matter: (A, B) and (B, A) both match.
   */
  public boolean connectionBetween(Host hostA, Host hostB) {
    return this.hostA == hostA && this.hostB == hostB
        || this.hostA == hostB && this.hostB == hostA;
  }


  public double getAvailableBandwidthProvidedByMe(Host host) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    return halfDuplexLink.getAvailableBandwidth();
  }

  public double getTotalBandwidthProvidedByMe(Host host) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    return halfDuplexLink.getTotalBandwidth();
  }

  /**
   * Unlike getLinkWithOrigin, this throws IllegalArgumentException for a foreign host instead of
   * returning null.
   */
  private HalfDuplexLink validateAndGetHalfDuplex(Host host) {
    HalfDuplexLink halfDuplexLink;
    if (host == this.hostA) {
      halfDuplexLink = getLinkWithOrigin(hostA);
    } else if (host == this.hostB) {
      halfDuplexLink = getLinkWithOrigin(hostB);
    } else {
      throw new IllegalArgumentException("The specified host is neither the origin nor the destination in this duplex link.");
    }
    return halfDuplexLink;
  }

  public void increaseBandwidthFromMe(Host host, double increase) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    halfDuplexLink.increaseAvailableBandwidth(increase);
  }

  public void decreaseBandwidthFromMe(Host host, double decrease) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    halfDuplexLink.reduceAvailableBandwidth(decrease);
  }

  public void increaseTotalBandwidthFromMe(Host host, double increase) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    halfDuplexLink.increaseTotalBandwidth(increase);
  }

  public void decreaseTotalBandwidthFromMe(Host host, double decrease) {
    HalfDuplexLink halfDuplexLink = validateAndGetHalfDuplex(host);
    halfDuplexLink.reduceTotalBandwidth(decrease);
  }
}
