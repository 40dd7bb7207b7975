/*
 * Holds outgoing content chunks grouped by the next-hop host they wait for. Chunks can be added,
 * removed, and queried per host, or found and dropped across all hosts by the id of the
 * destination UE.
 */
package edu.evlabex.core.transport.chunks;

import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ChunksBuffer implements Serializable {
  /**
   * Maps each next-hop host to its chunks in the order they were added. A key can stay in the map
   * with an empty list after its chunks are removed.
   */
  private final Map<Host, List<ContentChunk>> chunksPerHosts;
  private final Host host;

  public ChunksBuffer(Host host) {
    this.host = host;
    this.chunksPerHosts = new HashMap<>();
  }

  /*
  Get a ContentChunk and store it in the list for the specified next hop host
   */
  public void addToBuffer(Host hostDevice, ContentChunk chunk) {
    // A missing host gets a new list that is not yet in the map, so the put below is what stores
    // it.
    List<ContentChunk> contentChunks = getChunksForHost(hostDevice);
    contentChunks.add(chunk);
    chunksPerHosts.put(hostDevice, contentChunks);
  }

  /**
   * Returns the live stored list when the host is present. For an absent host it returns a new
   * detached list, and changes to that list do not reach the buffer.
   */
  private List<ContentChunk> getChunksForHost(Host hostDevice) {
    List<ContentChunk> contentChunks = this.chunksPerHosts.get(hostDevice);
    if (contentChunks == null)
      contentChunks = new ArrayList<>();
    return contentChunks;
  }

  public void addToBuffer(Host hostDevice, List<ContentChunk> chunks) {
    List<ContentChunk> contentChunks = getChunksForHost(hostDevice);
    contentChunks.addAll(chunks);
    chunksPerHosts.put(hostDevice, contentChunks);
  }

  public boolean removeChunkFromBuffer(Host hostDevice, ContentChunk chunk) {
    List<ContentChunk> contentChunks = chunksPerHosts.get(hostDevice);
    if (contentChunks != null) {
      // List.remove drops only the first equal chunk and returns false when none matches.
      return contentChunks.remove(chunk);
    }
    return false;
  }

  /**
   * Merges all per-host lists into a new list, in HashMap iteration order, and keeps only chunks
   * whose destination is a UserEquipment with this id. Changing the result does not change the
   * buffer.
   */
  public List<ContentChunk> getChunksForUE(int ueId) {

    Collection<List<ContentChunk>> allChunks = this.chunksPerHosts.values();
    List<ContentChunk> chunksList = new ArrayList<>();
    allChunks.forEach(chunksList::addAll);
    return chunksList.stream().filter(ch -> {
      Host contentDestinationHost = ch.getRequestEvent().getContentDestinationHost();
      return contentDestinationHost instanceof UserEquipment && contentDestinationHost.getId() == ueId;
    }).collect(Collectors.toList());
  }

  /**
   * Removes matching chunks from every host's list. Hosts whose list becomes empty keep their key.
   */
  public void removeChunksForMovingUe(int ueId) {

    Set<Host> hosts = this.chunksPerHosts.keySet();
    for (Host host : hosts) {
      List<ContentChunk> contentChunks = this.chunksPerHosts.get(host);
      contentChunks.removeIf(ch -> {
        Host contentDestinationHost = ch.getRequestEvent().getContentDestinationHost();
        return contentDestinationHost instanceof UserEquipment && contentDestinationHost.getId() == ueId;
      });
    }
  }

  /**
   * An unknown host yields an empty list that is not stored.
   */
  public List<ContentChunk> getChunksForNextHopHost(Host hostDevice) {
    return getChunksForHost(hostDevice);
  }

  /**
   * Sums list sizes, so leftover empty lists count as no pending chunks.
   */
  public boolean areTherePendingChunks() {
    int numChunks = chunksPerHosts.values().stream().mapToInt(List::size).sum();
    return numChunks > 0;
  }

  /**
   * A missing list and an empty list both report no chunks.
   */
  public boolean noChunksForHost(Host hostDevice) {
    List<ContentChunk> contentChunks = chunksPerHosts.get(hostDevice);
    if (contentChunks == null) {
      return true;
    }
    return contentChunks.size() <= 0;
  }

  public void removeChunksForHost(Host parentHost) {
    this.chunksPerHosts.remove(parentHost);
  }
}
