/*
 * Holds one application's storage quota and its processing-chain configuration within the
 * simulation. Content is stored on a host's file system only after both the app quota and the host
 * accept it, and each store or delete moves availableSpace and storageBalance together. Registry
 * maps route work by type: simulation event class to preprocessor, preprocessor outcome class to
 * event detector, event type to an ordered list of actions, and action type to a single policy.
 * The detector registered for PPOutcomePullRequest also serves as the popularity detector, which
 * is told about stored content and picks what to evict. Events deferred for later processing are
 * queued per edge server id or in one cloud list.
 */
package core.app;

import core.SolutionConstants;
import core.context.ContextAPI;
import core.processingchain.actions.BaseAction;
import core.processingchain.actions.exceptions.AppOutOfStorageException;
import core.processingchain.actions.exceptions.HostOutOfStorageException;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.detectors.BaseEventDetector;
import core.processingchain.events.detectors.pool.popularity.PopularityEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.events.pool.PopularityEvent;
import core.processingchain.metadata.MetadataType;
import core.processingchain.metadata.extractor.AppMetadataExtractor;
import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.extractor.RequestMetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.metadata.pool.PopularityEventMetadata;
import core.processingchain.preprocessors.PreProcessor;
import core.processingchain.preprocessors.pool.PPOutcomePullRequest;
import core.processingchain.preprocessors.pool.PreProcessorPullRequest;
import core.processingchain.preprocessors.pool.PreProcessorPushRequest;

import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushFileRequestEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.FileSystem;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.StorageReason;
import edu.evlabex.utils.Logging;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class App
{
    private final int appId;
    private final String name;
    private final String uriBase;

    /**
     * Quota in bytes for this app across hosts; after construction only setTotalSpace changes it.
     */
    private long totalSpace;
    /**
     * Starts equal to totalSpace, drops when new content is stored and rises when content is
     * deleted; setAvailableSpace overwrites it directly.
     */
    private long availableSpace;
    private boolean opportunisticStorage;
    private boolean freeOnlyRequiredSpace; // try to free only the required space

    /**
     * Edge server ids this app runs on; left null by the constructors that deploy at all edge
     * servers, and consulted only when deployedAtAllEdgeServers is false.
     */
    private int[] serversDeployed;
    private boolean deployedAtAllEdgeServers;

    private boolean storageFixed;
    /**
     * Per-server storage amounts, set only by the fixed-allocation constructors and null
     * otherwise; within this class it is read only by its getter.
     */
    private long[] storagePerServer;

    private StorageAllocationType storageAllocationType;
    private DataRelayPolicy dataRelayPolicy;



    /**
     * Bytes freed minus bytes stored since the last resetStorageBalance, so it goes negative after
     * net storing; its absolute value is compared against storageThresholdForNotifications.
     */
    private long storageBalance;
    private final long storageThresholdForNotifications;

    private final ContextAPI contextAPI;

    private final Map<MetadataType, MetadataExtractor> metadataExtractors;
    private final Map<Type, PreProcessor> preProcessors;
    private final Map<Type, BaseEventDetector> eventDetectors;
    private final Map<Type, List<String>> externalSubscribers;
    private final Map<Type, List<BaseAction>> actions;
    private final Map<Type, BasePolicy> policies;
    /**
     * Deferred events keyed by host id for every host that is not a CloudUnit; the cloud's
     * deferred events go to pendingEventsAtCloud instead.
     */
    private final Map<Integer, List<ObservableTestbedEvent>> pendingEventsAtEdgeServers;
    private final List<ObservableTestbedEvent> pendingEventsAtCloud;
    /**
     * Defaults to SolutionConstants.IMMEDIATE_PROCESSING; this class only stores and returns it.
     */
    private double processingInterval;



    public App(int appId, String name, String uriBase, long totalSpace)
    {
        this.appId = appId;
        this.name = name;
        this.uriBase = uriBase;
        this.totalSpace = totalSpace;
        this.availableSpace = totalSpace;
        this.storageBalance = 0;
        this.opportunisticStorage = false;
        this.freeOnlyRequiredSpace = true;
        // 1024 * 1024 = 1,048,576 bytes, so isOverStorageBalance reports true once the balance
        // drifts more than that in either direction.
        this.storageThresholdForNotifications = 1024 * 1024;
        this.processingInterval = SolutionConstants.IMMEDIATE_PROCESSING;
        this.deployedAtAllEdgeServers = true;
        this.storageFixed = false;
        this.storageAllocationType = StorageAllocationType.FLEXIBLE_AND_FULLY_DISTRIBUTED;
        this.dataRelayPolicy = DataRelayPolicy.RELAY_TO_CLOUD;

        // The context API is built with a reference to this app before the registries below are
        // assigned.
        this.contextAPI = new ContextAPI(this);

        this.preProcessors = new HashMap<>();
        this.eventDetectors = new HashMap<>();
        this.externalSubscribers = new HashMap<>();
        this.actions = new HashMap<>();
        this.policies = new HashMap<>();
        this.pendingEventsAtEdgeServers = new HashMap<>();
        this.pendingEventsAtCloud = new ArrayList<>();
        this.metadataExtractors = new HashMap<>();

        this.metadataExtractors.put(MetadataType.APP_METADATA, new AppMetadataExtractor());
        this.metadataExtractors.put(MetadataType.REQUEST_METADATA, new RequestMetadataExtractor());
        // Internal popularity events become PopularityEventMetadata whose flag is true only for
        // HighPopularityEvent instances; any other PopularityEvent yields false.
        this.metadataExtractors.put(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>()
        {
            @Override
            public BaseMetadata extractMetadata(PopularityEvent popularityEvent)
            {
                boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
                return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(), highPopularity);
            }
        });

        // Data and file pulls share the pull preprocessor class, and data and file pushes share
        // the push class, with a separate instance per key; addPreProcessor can replace any of
        // them.
        this.preProcessors.put(PullDataRequestEvent.class, new PreProcessorPullRequest());
        this.preProcessors.put(PullFileRequestEvent.class, new PreProcessorPullRequest());
        this.preProcessors.put(PushDataRequestEvent.class, new PreProcessorPushRequest());
        this.preProcessors.put(PushFileRequestEvent.class, new PreProcessorPushRequest());
    }

    /**
     * Fixed storage per server across all edge servers; serversDeployed stays null, and totalSpace
     * still bounds the app-wide quota checked in storeContent.
     */
    public App(int appId, String name, String uriBase, long totalSpace, long[] storagePerServer)
    {
        this(appId, name, uriBase, totalSpace);
        this.deployedAtAllEdgeServers = true;
        this.storagePerServer = storagePerServer;
        this.storageFixed = true;
        this.storageAllocationType = StorageAllocationType.FIXED_AND_FULLY_DISTRIBUTED;
    }

    public App(int appId, String name, String uriBase, long totalSpace,
               int[] serversDeployed, long[] storagePerServer)
    { // Storage is Fixed but Partially Distributed (only on a subset of servers)
        // Chains through the fixed constructor, then overrides its fully distributed settings with
        // the given server subset.
        this(appId, name, uriBase, totalSpace, storagePerServer);
        this.deployedAtAllEdgeServers = false;
        this.storagePerServer = storagePerServer;
        this.serversDeployed = serversDeployed;
        this.storageFixed = true;
        this.storageAllocationType = StorageAllocationType.FIXED_AND_PARTIALLY_DISTRIBUTED;
    }

    public App(int appId, String name, String uriBase, long totalSpace, int[] serversDeployed)
    { // Storage is Flexible but Partially Distributed (only on a subset of servers)
        // Keeps the default flexible storage, so storagePerServer stays null and only the server
        // subset is recorded.
        this(appId, name, uriBase, totalSpace);
        this.storageAllocationType = StorageAllocationType.FLEXIBLE_AND_PARTIALLY_DISTRIBUTED;
        this.deployedAtAllEdgeServers = false;
        this.serversDeployed = serversDeployed;
        this.storageFixed = false;
    }

    public int[] getServersDeployed()
    {
        return serversDeployed;
    }

    public int getAppId()
    {
        return appId;
    }

    public String getName()
    {
        return name;
    }

    public String getUriBase()
    {
        return uriBase;
    }

    public StorageAllocationType getStorageAllocationType()
    {
        return this.storageAllocationType;
    }

    public long getTotalSpace()
    {
        return this.totalSpace;
    }

    public Map<Type, BaseEventDetector> getEventDetectors()
    {
        return eventDetectors;
    }

    public void setOpportunisticStorage(boolean opportunisticStorage)
    {
        this.opportunisticStorage = opportunisticStorage;
    }

    public boolean isOpportunisticStorage()
    {
        return opportunisticStorage;
    }

    public void setFreeOnlyRequiredSpace(boolean freeOnlyRequiredSpace)
    {
        this.freeOnlyRequiredSpace = freeOnlyRequiredSpace;
    }

    public boolean isFreeOnlyRequiredSpace()
    {
        return freeOnlyRequiredSpace;
    }

    public MetadataExtractor getMetadataExtractorForType(MetadataType entityType)
    {
        return this.metadataExtractors.get(entityType);
    }

    public void addMetadataExtractor(MetadataType metadataType, MetadataExtractor metadataExtractor)
    {
        this.metadataExtractors.put(metadataType, metadataExtractor);
    }

    public void addPreProcessor(Type dataType, PreProcessor preProcessor)
    {
        this.preProcessors.put(dataType, preProcessor);
    }

    public PreProcessor getPreProcessorForSimulationEventType(Type dataType)
    {
        return this.preProcessors.get(dataType);
    }

    public Map<Type, PreProcessor> getPreProcessors()
    {
        return this.preProcessors;
    }

    public void addEventDetector(Type outcomeType, BaseEventDetector baseEventDetector)
    {
        this.eventDetectors.put(outcomeType, baseEventDetector);
    }

    public BaseEventDetector getEventDetectorForPreProcessorOutcomeType(Type outcomeType)
    {
        return this.eventDetectors.get(outcomeType);
    }

    public void setExternalSubscriberPerEventType(Type eventType, List<String> subscribersURLs)
    {
        this.externalSubscribers.put(eventType, subscribersURLs);
    }

    public List<String> getExternalSubscribersPerEventType(Type eventType)
    {
        return this.externalSubscribers.get(eventType);
    }

    /**
     * Appends to the list for the event type, creating it on first use, so actions keep
     * registration order and the same action can be added more than once.
     */
    public void addActionForEventType(Type eventType, BaseAction action)
    {
        List<BaseAction> actionsThisEvent = this.actions.get(eventType);
        if (actionsThisEvent == null) {
            actionsThisEvent = new ArrayList<>();
        }
        actionsThisEvent.add(action);
        this.actions.put(eventType, actionsThisEvent);
    }

    /**
     * With nothing registered a new empty list is returned without being stored, so adding to it
     * registers nothing; otherwise the stored list itself is returned and changes to it take
     * effect.
     */
    public List<BaseAction> getActionsForEventType(Type eventType)
    {
        List<BaseAction> actions = this.actions.get(eventType);
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    /**
     * Only one policy per action type: a second call replaces the first after logging a warning.
     */
    public void setPolicyForActionType(Type actionType, BasePolicy policy)
    {
        BasePolicy currentPolicy = this.policies.get(actionType);
        if (currentPolicy != null) {
            Logging.printWarning("Warning, you are overwriting a policy");
        }
        this.policies.put(actionType, policy);
    }

    public BasePolicy getPolicyForActionType(Type actionType)
    {
        return this.policies.get(actionType);
    }

    public List<BasePolicy> getPolicies()
    {
        // Returns a new list of the current policies, so changing it leaves the registry
        // untouched.
        return new ArrayList<>(this.policies.values());
    }

    public ContextAPI getContextAPI()
    {
        return contextAPI;
    }

    public void addContextData(SolutionEvent contextData)
    {
        this.contextAPI.addContextData(contextData);
    }

    /**
     * Unlike the other three store methods, this one does not notify the popularity detector.
     */
    public void storeLocalPopularContent(Host host, Content content, double timestamp) throws AppOutOfStorageException,
            HostOutOfStorageException
    {
        storeContent(host, content, timestamp, StorageReason.LOCAL_POPULARITY);
    }

    public void storeOpportunisticContent(Host host, Content content, double timestamp) throws AppOutOfStorageException,
            HostOutOfStorageException
    {
        storeContent(host, content, timestamp, StorageReason.OPPORTUNISTIC);
        // Runs only if storeContent returned without throwing, including when the content already
        // existed and was only refreshed.
        notifyPopularityDetector(host, content);
    }

    public void storeExternalPopularContent(Host host, Content content, double timestamp)
            throws AppOutOfStorageException, HostOutOfStorageException
    {
        storeContent(host, content, timestamp, StorageReason.EXTERNAL_POPULARITY);
        notifyPopularityDetector(host, content);
    }

    public void storeContentFromDirectAppRequest(Host host, Content content, double timestamp)
            throws AppOutOfStorageException, HostOutOfStorageException
    {
        storeContent(host, content, timestamp, StorageReason.DIRECT_APP_PUSH_REQUEST);
        notifyPopularityDetector(host, content);
    }

    /**
     * Stores content for this app on the host, or refreshes an existing copy. The app quota is
     * checked before the host file system, so an app shortfall throws AppOutOfStorageException
     * without touching the host, and the quota is reduced only after the host accepted the
     * content. Example: with 300 bytes available, a 500-byte content throws, while a 200-byte
     * content is stored, leaving 100 available and the balance at -200.
     */
    private void storeContent(Host host, Content content, double timestamp, StorageReason reason) throws AppOutOfStorageException,
            HostOutOfStorageException
    {
        FileSystem fileSystem = host.getFileSystem();
        long contentSize = content.getSize();
        // Content already present costs no quota again; only its access time and storage reason
        // change.
        if (fileSystem.contentExists(content)) { // just update last accessed time and storage reason
            Logging.printInfo(String.format("Content %s already exists in %s %s, only updating last accessed time and storage reason",
                    content.getDescription(), host.getTypeAsString(), host.getId()));
            fileSystem.updateLastAccessedTime(content, timestamp);
            fileSystem.updateStorageReason(content, reason);
        } else {
            if (!isThereSpaceForContent(contentSize)) {
                String message = String.format("Not enough storage for app %s to store content %s in %s %s",
                        this.appId, content.getDescription(), host.getTypeAsString(), host.getId());
                throw new AppOutOfStorageException(this, host, content, message);
            }
            boolean success = fileSystem.storeContent(this.appId, content, timestamp, reason);
            if (!success) {
                String message = String.format("Not enough storage in %s %s for content %s for app %s",
                        host.getTypeAsString(), host.getId(), content.getDescription(), this.getAppId());
                throw new HostOutOfStorageException(this, message, host, content);
            }
            reduceAvailableStorage(contentSize);
            Logging.printInfo(String.format("Content %s stored for app %s in %s %s (%s). App free space is %s bytes",
                    content.getDescription(), this.appId, host.getTypeAsString(), host.getId(), reason,
                    this.availableSpace));
        }
    }

    /**
     * Equality counts as fitting: 300 bytes available accepts a 300-byte content and leaves 0.
     */
    private boolean isThereSpaceForContent(long contentSize)
    {
        return this.availableSpace >= contentSize;
    }
    public long getAvailableSpace()
    {
        return availableSpace;
    }

    public void setAvailableSpace(long availableSpace)
    {
        this.availableSpace = availableSpace;
    }

    public void setTotalSpace(long totalSpace)
    {
        this.totalSpace = totalSpace;
    }

    /**
     * Does nothing when no detector is registered for PPOutcomePullRequest.
     */
    private void notifyPopularityDetector(Host host, Content content)
    {
        PopularityEventDetector popularityDetector = getPopularityDetector();
        if (popularityDetector != null) {
            popularityDetector.onContentAdded(host, content);
        }
    }

    public long getStorageBalance()
    {
        return this.storageBalance;
    }

    /**
     * Example: a balance of -2,000,000 gives true, while exactly 1,048,576 gives false because the
     * comparison is strict.
     */
    public boolean isOverStorageBalance()
    {
        return Math.abs(this.storageBalance) > this.storageThresholdForNotifications;
    }

    /**
     * Deletes every not-popular content the detector reports for this host, giving each deleted
     * size back to the quota and removing it from the returned list; content the file system could
     * not delete stays in that list and is only logged. Does nothing without a popularity
     * detector.
     */
    public void clearStorage(Host host)
    {
        PopularityEventDetector popularityDetector = getPopularityDetector();
        if (popularityDetector != null) {
            List<Content> notPopularContent = popularityDetector.getNotPopularContentForHost(host);
            Iterator<Content> iterator = notPopularContent.iterator();
            Logging.printInfo(String.format("Clearing storage in %s %s for app %s", host.getTypeAsString(),
                    host.getId(), this.appId));
            while (iterator.hasNext()) {
                Content content = iterator.next();
                boolean deleted = host.getFileSystem().deleteContent(content);
                if (deleted) {
                    increaseAvailableStorage(content.getSize());
                    Logging.printInfo(String.format("Content %s deleted", content.getDescription()));
                    iterator.remove();
                } else {
                    Logging.printWarning(String.format("Could not remove Content %s from FS in Host %s (content does not exists)",
                            content.getURI(), host));
                }
            }
        }
    }

    /**
     * Deletes not-popular content on the host until the freed bytes reach the size of the content
     * to add, regardless of how much quota is already free. Example: needing 500 with candidates
     * of 200 and 400 bytes, the loop frees 200, continues, frees 400 for 600 in total and stops.
     * If the candidates run out first it returns without signalling the shortfall.
     */
    public void makeSpaceForContent(Host host, Content contentToAdd)
    {
        long spaceToFree = contentToAdd.getSize();
        long freedSpace = 0;

        PopularityEventDetector popularityDetector = getPopularityDetector();
        if (popularityDetector != null) {
            List<Content> notPopularContent = popularityDetector.getNotPopularContentForHost(host);
            Iterator<Content> iterator = notPopularContent.iterator();
            Logging.printInfo(String.format("Making space in %s %s for app %s", host.getTypeAsString(),
                    host.getId(), this.appId));
            // at least one deletion is attempted before checking the freed space
            while (iterator.hasNext()) {
                Content content = iterator.next();
                boolean deleted = host.getFileSystem().deleteContent(content);
                if (deleted) {
                    freedSpace += content.getSize();
                    increaseAvailableStorage(content.getSize());
                    Logging.printInfo(String.format("Content %s deleted", content.getDescription()));
                    iterator.remove();
                } else {
                    Logging.printWarning(String.format("Could not remove Content %s from FS in Host %s (content does not exists)",
                            content.getURI(), host));
                }
                if (freedSpace >= spaceToFree) {
                    break;
                }
            }
        }
    }

    /**
     * Removes all content this app stored on the host under PENDING_EVENT_PROCESSING, the reason
     * addEventForLaterProcessing uses, and gives each deleted size back to the quota.
     */
    public void deleteDataFromPendingEvents(Host host)
    {
        List<Content> contents = host.getFileSystem().getContentForAppAndStorageReason(appId,
                StorageReason.PENDING_EVENT_PROCESSING);
        for (Content content : contents) {
            boolean deleted = host.getFileSystem().deleteContent(content);
            if (deleted) {
                increaseAvailableStorage(content.getSize());
                Logging.printInfo(String.format("Content %s deleted", content.getURI()));
            } else{
                Logging.printWarning(String.format("Could not remove Content %s from FS in Host %s (content does not exists)",
                        content.getURI(), host));
            }
        }
    }


    /**
     * Balance and available space move together here and in reduceAvailableStorage;
     * resetStorageBalance and setAvailableSpace are the only ways they diverge.
     */
    private void increaseAvailableStorage(long value)
    {
        this.storageBalance += value;
        this.availableSpace += value;
    }

    private void reduceAvailableStorage(long value)
    {
        this.storageBalance -= value;
        this.availableSpace -= value;
    }

    /**
     * Clears the net change without touching availableSpace, starting a new measurement for
     * isOverStorageBalance.
     */
    public void resetStorageBalance()
    {
        this.storageBalance = 0;
    }
    /**
     * With freeOnlyRequiredSpace true, the default, only enough for referredContent is freed;
     * otherwise all not-popular content on the host is removed.
     */
    public void makeSpace(Host host, Content referredContent)
    {
        if (freeOnlyRequiredSpace) {
            makeSpaceForContent(host, referredContent);
        } else {
            clearStorage(host);
        }
    }

    /**
     * Delegates to the popularity detector with this app's context API; does nothing without one.
     */
    public void updateContentPopularity(Host host, double timestamp)
    {
        PopularityEventDetector popularityDetector = getPopularityDetector();
        if (popularityDetector != null){
            popularityDetector.updatePopularityForContents(host, this.contextAPI, timestamp);
        }
    }

    /**
     * Whatever detector is registered for PPOutcomePullRequest is cast to PopularityEventDetector,
     * so registering another detector type under that key makes this throw ClassCastException;
     * null means no detector.
     */
    private PopularityEventDetector getPopularityDetector()
    {
        BaseEventDetector eventDetector = this.eventDetectors.get(PPOutcomePullRequest.class); // detector is configured for this outcome
        if (eventDetector != null){
            return (PopularityEventDetector) eventDetector;
        } else {
            return null;
        }
    }

    public void setProcessingInterval(double processingInterval)
    {
        this.processingInterval = processingInterval;
    }

    public double getProcessingInterval()
    {
        return processingInterval;
    }

    public void addEventForLaterProcessing(ObservableTestbedEvent pendingEvent) throws AppOutOfStorageException,
            HostOutOfStorageException
    {
        // Content carried by the event is kept in storage until the event is processed
        Host host = pendingEvent.getEventDestinationHost();
        // Content is stored before the event is queued, so if storeContent throws the event is not
        // queued at all.
        if (pendingEvent instanceof ContentReceivedEvent) {
            ContentReceivedEvent contentReceivedEvent = (ContentReceivedEvent)pendingEvent;
            storeContent(host, contentReceivedEvent.getReferredContent(), pendingEvent.getTimestamp(),
                    StorageReason.PENDING_EVENT_PROCESSING);
        }

        if (host instanceof CloudUnit) {
            this.pendingEventsAtCloud.add(pendingEvent); // store pending event at Cloud
        } else {
            // Any host that is not a CloudUnit is queued by its id, with the list created on the
            // first event for that id.
            List<ObservableTestbedEvent> pendingEventsAtServer = this.pendingEventsAtEdgeServers
                    .computeIfAbsent(host.getId(), k -> new ArrayList<>());
            pendingEventsAtServer.add(pendingEvent);
        }
    }

    /**
     * The cloud list and existing edge-server lists are returned as stored, so callers see and can
     * change the queue itself; an edge server with no events gets a new empty list that is not
     * stored, and other host types throw IllegalArgumentException.
     */
    public List<ObservableTestbedEvent> getPendingEventsAtHost(Host host)
    {
        if (host instanceof CloudUnit) {
            return this.pendingEventsAtCloud;
        } else if (host instanceof EdgeServer) {
            List<ObservableTestbedEvent> observableTestbedEvents = this.pendingEventsAtEdgeServers.get(host.getId());
            return Objects.requireNonNullElseGet(observableTestbedEvents, ArrayList::new);
        } else {
            throw new IllegalArgumentException("No pending events exist in hosts other than Cloud and Edge Servers");
        }
    }

    public boolean isDeployedAtAllEdgeServers()
    {
        return this.deployedAtAllEdgeServers;
    }

    public boolean isDeployedAtEdgeServer(int edgeServerId)
    {
        if (isDeployedAtAllEdgeServers()) {
            return true;
        }
        // Linear scan of the deployed ids, reached only when the app is not deployed at all edge
        // servers.
        for (int value : this.serversDeployed) {
            if (value == edgeServerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derived from the quota, e.g. total 500 with 120 available gives 380 used.
     */
    public long getUsedSpace()
    {
        // Both terms can be overwritten through setTotalSpace and setAvailableSpace, so the result
        // follows those values too.
        return this.totalSpace - this.availableSpace;
    }

    public boolean isStorageFixed()
    {
        return this.storageFixed;
    }

    public long[] getStoragePerServer()
    {
        // Null unless one of the fixed-allocation constructors was used.
        return this.storagePerServer;
    }

    public DataRelayPolicy getDataRelayPolicy()
    {
        return this.dataRelayPolicy;
    }

    public void setDataRelayPolicy(DataRelayPolicy dataRelayPolicy)
    {
        this.dataRelayPolicy = dataRelayPolicy;
    }

    public void registerContentPrefetchRequest(File file, int[] ueIds, double timestamp, double eventTimestamp)
    {
        // no-op by default
    }
}
