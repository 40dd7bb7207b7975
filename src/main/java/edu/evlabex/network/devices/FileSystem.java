/*
 * Tracks which contents a host stores, keyed by URI, together with a free-space counter. Each
 * entry records the owning app id, the content, its creation and last-access times, and a storage
 * reason. Inserts subtract the content's size, while removals, replacements and re-keying add the
 * old size back. Lookups by URI, app id and storage reason all read from the same map.
 */
package edu.evlabex.network.devices;

import edu.evlabex.entities.Content;
import edu.evlabex.entities.Data;
import edu.evlabex.entities.IoTData;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Filesystem of a host in a network. It keeps track of the data objects
 * that are stored on the host.
 *
 */
public class FileSystem {

    /**
     * One entry per URI; a second store under the same URI replaces the first.
     */
    private final Map<String, LocalContent> contents;
    private final Host host;
    /**
     * Starts at the total storage size and moves by content sizes only.
     */
    private long freeSpace;

    public FileSystem(Host host, long totalStorageSize) {
        this.freeSpace = totalStorageSize;
        this.contents = new HashMap<>();
        this.host = host;
    }

    public boolean contentExists(Content content){
        return contents.containsKey(content.getURI());
    }

    public boolean contentExists(String URI){
        return contents.containsKey(URI);
    }

    /**
     * Marks the entry as accessed at timestamp; the URI must be present, or the missing entry
     * gives a NullPointerException.
     */
    public Content getTouchContent(String URI, double timestamp){
        LocalContent localContent = contents.get(URI);
        localContent.setLastAccessed(timestamp);
        return localContent.content;
    }

    /**
     * Returns null for an unknown URI instead of throwing.
     */
    public Content getContent(String URI){
        LocalContent localContent = contents.get(URI);
        if (localContent == null){
            return null;
        }
        return localContent.content;
    }

    public StorageReason getStorageReason(String URI){
        LocalContent localContent = contents.get(URI);
        if (localContent == null){
            return null;
        }
        return localContent.storageReason;
    }

    public boolean storeContent(int appId, Content content, double timestamp, StorageReason reason){
        // Admission is strict and uses freeSpace before a replaced entry's size is returned. With
        // 100 free, a content of size 100 is refused, and one of size 99 leaves 1.
        if (freeSpace > content.getSize()){
            // Storing under an existing URI replaces the old entry and gives its space back.
            LocalContent replacedContent = contents.put(content.getURI(), new LocalContent(appId, content, timestamp, reason));
            if (replacedContent != null){
                this.increaseFreeSpace(replacedContent);
            }
            this.reduceFreeSpace(content);
            return true;
        }
        return false;
    }

    /**
     * Returns false for an unknown URI and leaves freeSpace unchanged.
     */
    public boolean deleteContent(Content content){
        LocalContent removedContent = contents.remove(content.getURI());

        if (removedContent == null){
            return false;
        }else{
            this.increaseFreeSpace(removedContent);
            return true;
        }
    }

    private void reduceFreeSpace(Content addedContent){
        this.freeSpace = this.freeSpace - addedContent.getSize();
    }

    private void increaseFreeSpace(LocalContent removedContent) {
        this.freeSpace = this.freeSpace + removedContent.content.getSize();
    }

		public void updateURIForMovingUEData(UserEquipment movingUE) {
				//first select all of the data in this host that was pushed by UE
				List<Map.Entry<String, LocalContent>> entriesForDataPushedByMovingUE =
									contents.entrySet().stream()
													.filter(contentEntry -> contentEntry.getValue().content instanceof Data)
													.filter(entry -> ((IoTData) entry.getValue().content).getDataSourceUE() == movingUE)
													.collect(Collectors.toList());

				for (Map.Entry<String, LocalContent> entry : entriesForDataPushedByMovingUE){
						String key = entry.getKey();

						//Then I will remove the content from this File System and then store under the new key
						LocalContent localContent = deleteLocalContent(key);
						IoTData deletedData = (IoTData) localContent.content;
						//update the URI, and store it again
						deletedData.updateURI();
						// The re-stored entry keeps its app id, creation time and reason, but its
						// lastAccessed resets to the creation time; storeContent's result is not
						// checked.
						this.storeContent(localContent.appId, deletedData, localContent.created, localContent.storageReason);
				}

		}

		/**
		 * Returns null, without touching freeSpace, when the URI is absent.
		 */
		private LocalContent deleteLocalContent(String URI) {

				LocalContent localContent = null;

				if (this.contentExists(URI)){
						localContent = contents.remove(URI);
						this.increaseFreeSpace(localContent);
				}

				return localContent;
		}

		/**
		 * Both updaters expect the content to be stored; a missing URI gives a
		 * NullPointerException.
		 */
		public void updateLastAccessedTime(Content content, double timestamp) {
				LocalContent localContent = contents.get(content.getURI());
        localContent.setLastAccessed(timestamp);
		}

		public void updateStorageReason(Content content, StorageReason storageReason) {
			LocalContent localContent = contents.get(content.getURI());
			localContent.setStorageReason(storageReason);
		}

		/**
		 * Linear scan over every entry; the result is a new list.
		 */
		public List<Content> getContentForApp(int appId) {
        //first extract all of the local content
        Collection<LocalContent> allContents = this.contents.values();

        //filter out their apps and return only those with same id
        return allContents.stream()
            .filter(c -> c.appId == appId)
            .map(c -> c.content)
            .collect(Collectors.toList());
		}

		/**
		 * Keeps entries that match both the app id and the storage reason, with the reason
		 * compared by identity.
		 */
		public List<Content> getContentForAppAndStorageReason(int appId, StorageReason reason) {
				return this.contents.values().stream()
												.filter(c -> c.appId == appId & c.storageReason == reason)
												.map(c -> c.content)
												.collect(Collectors.toList());

		}

		/**
		 * Per-URI record; lastAccessed begins equal to created, and lastAccessed and storageReason
		 * are the only fields that change afterwards.
		 */
		static class LocalContent{

        private final int appId;
        private final edu.evlabex.entities.Content content;
        private final double created;
        private double lastAccessed;
        private StorageReason storageReason;

        LocalContent(int appId, edu.evlabex.entities.Content content, double created, StorageReason storageReason){
            this.appId=appId;
            this.content=content;
            this.created=created;
            this.storageReason = storageReason;
            lastAccessed=created;
        }

        public void setLastAccessed(double lastAccessed){
            this.lastAccessed=lastAccessed;
        }

        public void setStorageReason(StorageReason storageReason) {
            this.storageReason = storageReason;
        }
    }
}
