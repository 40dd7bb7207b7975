/*
 * Tracks a link's total and available bandwidth. Changes to the available bandwidth are clamped to
 * the range zero to total, with a warning logged. A decrease that would take the total below zero
 * throws instead.
 */
package edu.evlabex.core.transport.links;

import edu.evlabex.utils.Logging;

import java.io.Serializable;

public class Link implements Serializable {
  protected double totalBandwidth;
  protected double availableBandwidth;

  public void reduceAvailableBandwidth(double amount) {
    double newBandwidth = this.availableBandwidth - amount;
    // For example, available 3 reduced by 5 gives -2, which is logged and stored as 0.
    if (newBandwidth < 0) {
      Logging.printWarning(String.format("Such decrease is not possible %s, assigning 0 instead. (Maybe a newly arrivedUE is forcing this). " +
          "Expect capping messages after receiving more chunks from BS", newBandwidth));
      newBandwidth = 0.0;
    }
    this.availableBandwidth = newBandwidth;
  }

  public void increaseAvailableBandwidth(double amount) {
    double newBandwidth = this.availableBandwidth + amount;
    // For example, total 10 and available 8 increased by 5 gives 13, which is capped to 10.
    if (newBandwidth > this.totalBandwidth) {
      Logging.printWarning(String.format("Capping the increase to link.totalBandwidth %s. This must happen only in a BS!", this.totalBandwidth));
      newBandwidth = this.totalBandwidth;
    }
      this.availableBandwidth = newBandwidth;
  }

  public double getTotalBandwidth() {
    return totalBandwidth;
  }

  public double getAvailableBandwidth() {
    return availableBandwidth;
  }

  /**
   * There is no upper limit, and the available bandwidth is not changed.
   */
  public void increaseTotalBandwidth(double increase) {
    totalBandwidth+=increase;
  }

  /**
   * The available bandwidth is not adjusted here, so it can exceed the new total until it changes
   * again.
   */
  public void reduceTotalBandwidth(double decrease) {
    double newTotalBandwidth = this.totalBandwidth - decrease;
    if (newTotalBandwidth < 0) {
      throw new IllegalArgumentException(String.format("The total bandwidth can't support such decrease %s", newTotalBandwidth));
    }
    totalBandwidth = newTotalBandwidth;
  }
}
