/*
 * Handles the simulation events that reach a user equipment: pull and push requests, acks, and
 * received chunks. Each handler casts the host to UserEquipment, and most report the event to the
 * simulation's events broker. A request for data is turned into MTU-sized chunks, which are queued
 * for the parent base station and sent upward. An ack removes its chunk from the uplink ack buffer
 * and lets more chunks go up. A chunk from the current parent is acked and frees downlink
 * bandwidth.
 */
package edu.evlabex.core.simpleimplementations;

import edu.evlabex.core.ContentTransmitter;
import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.entities.Data;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

public class UserEquipmentContentTransmitter implements ContentTransmitter {
  @Override
  public void onPullRequestReceived(Host host, PullRequestEvent pullRequestEvent) {
    // The cast assumes this transmitter is used only for UserEquipment hosts; any other Host type
    // throws ClassCastException here.
    UserEquipment userEquipment = (UserEquipment) host;
    // The broker is told before routing, so a same-level or unknown-direction request is still
    // reported before the exception below.
    Simulation.getInstance().getEventsBroker().onPullRequestReceived(userEquipment, pullRequestEvent);
    int eventDirection = pullRequestEvent.getEventDirection();
    // An upward request is passed to the parent. A downward request means this UE is the one that
    // must supply the data. A same-level request is an error at a UE.
    switch (eventDirection) {
      case TransmissionUtils.UPWARDS_DIRECTION:
        TransmissionUtils.propagatePullRequestToParent(host, pullRequestEvent);
        break;
      case TransmissionUtils.SAME_LEVEL_DIRECTION:
        throw new RuntimeException(String.format("Same level pull request at %s", userEquipment));
      case TransmissionUtils.DOWNWARDS_DIRECTION:
        // A downward pull request must be a PullDataRequestEvent, or this cast throws
        // ClassCastException.
        dispatchDataRequestLocally(userEquipment, (PullDataRequestEvent) pullRequestEvent);
        break;
      default:
        throw new RuntimeException("Unrecognized event direction");
    }
  }

  /**
   * Splits the requested content into chunks for the parent base station and starts sending them
   * upward.
   */
  private void dispatchDataRequestLocally(
      UserEquipment userEquipment,
      PullDataRequestEvent requestEvent) {

    BaseStation nextHopBS = (BaseStation) userEquipment.getParentUnit();
    //content that is being requested, so the UE must know how much chunks it requires
    Data referredContent = requestEvent.getReferredContent();
    // The UE's MTU is the chunk size, so the chunk count depends on both the content and this UE's
    // MTU.
    int chunkSize = userEquipment.getMtu();
    int totalChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, chunkSize);
    // The chunks must be queued before sendChunksToParent runs; otherwise the new request has
    // nothing to send.
    userEquipment.addChunksForNewRequest(nextHopBS, requestEvent, totalChunks, chunkSize);
    userEquipment.sendChunksToParent();
  }


  @Override
  public void onAckReceived(Host host, AckReceivedEvent ackReceivedEvent) {
    UserEquipment userEquipment = (UserEquipment) host;

    ContentChunk chunk = ackReceivedEvent.getContentChunk();

    // The acked chunk leaves the ack buffer before the next uplink send, so that send sees the
    // updated buffer. The broker is notified only after both steps.
    userEquipment.deleteChunkFromUplinkAckBuffer(chunk);

    //TODO - this should know if after sending a chunk to the BSToUes buffer the buffer is empty or not!
    userEquipment.sendChunksToParentAfterAck();
    //broker now
    Simulation.getInstance().getEventsBroker().onAckReceived(host, ackReceivedEvent);
  }

  @Override
  public void onChunkReceived(Host host, ChunkReceivedEvent chunkReceivedEvent) {
    UserEquipment userEquipment = (UserEquipment) host;

    ContentChunk chunk = chunkReceivedEvent.getChunk();

    // A UE is always an end point, so a chunk addressed to another host throws instead of being
    // forwarded.
    if (chunk.isThisDestinationHost(userEquipment)) {
      //check if UE is connected with this BS, maybe not and the BS still has some chunks left
      BaseStation baseStation = (BaseStation) chunkReceivedEvent.getEventOriginHost();
      // After a handover, the previous base station may still deliver queued chunks. These are
      // dropped with a warning and are neither acked nor reported to the broker.
      if (!userEquipment.isThisMyParent(baseStation)) {
        // The total is printed as total minus one, so a chunk of a 5-chunk content shows as n/4.
        Logging.printWarning(String.format("At UE %s: Received chunk %s/%s from a previous BS parent %s, @ %s",
            userEquipment.getId(),
            chunk.getChunkNumber(),
            chunk.getTotalChunks() - 1,
            baseStation.getId(),
            chunkReceivedEvent.getTimestamp()));
        return;
      }

      Simulation.getInstance().getEventsBroker().onChunkReceived(host, chunkReceivedEvent);

      // The ack goes back to the base station that sent the chunk. Bandwidth from the parent is
      // then raised by that chunk.
      userEquipment.sendAck(baseStation, chunk);
      userEquipment.increaseBandwidthFromParent(chunk);
    } else {
      throw new RuntimeException("Chunk received at a UE but this is not the destination");
    }
  }

  /**
   * The broker is notified before the type check, so a push that is not a PushDataRequestEvent is
   * reported and then throws.
   */
  @Override
  public void onPushRequestReceived(Host host, PushRequestEvent pushRequestEvent) {
    UserEquipment userEquipment = (UserEquipment) host;
    // The parent is read and cast to BaseStation before the event type is checked, so a
    // non-BaseStation parent fails even for an unsupported push.
    BaseStation nextHopBS = (BaseStation) userEquipment.getParentUnit();

    Simulation.getInstance().getEventsBroker().onPushRequestReceived(host, pushRequestEvent);

    if (pushRequestEvent instanceof PushDataRequestEvent) {
      //content that is being pushed, so the UE must know how much chunks it requires
      Data referredContent = (Data) pushRequestEvent.getReferredContent();
      int chunkSize = userEquipment.getMtu();
      int totalChunks = TransmissionUtils.getNumberOfChunksForContent(referredContent, chunkSize);

      //add chunks to chunkBuffer and call uplink transmission to send it to nextHopBaseStation
      userEquipment.addChunksForNewRequest(nextHopBS, pushRequestEvent, totalChunks, chunkSize);
      userEquipment.sendChunksToParent();
    } else {
      throw new RuntimeException("Not implemented yet, a UE pushing a file");
    }
  }
}
