package core.distributed;

import core.Solution;
import core.app.App;
import core.control.PushMessageRequestEvent;
import core.control.StorageChangeEventMessageData;
import core.control.StorageConfigurationEventMessageData;
import core.control.SystemMessageData;
import core.mobility.MobilityAnalyzer;
import core.processingchain.events.pool.RequestCompletedEvent;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.entities.IoTData;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.List;

public class CloudSolution extends LocalSolution {

    final MobilityAnalyzer mobilityAnalyzer = new MobilityAnalyzer();
    final ContentPrefetcher contentPrefetcher = new ContentPrefetcher(this);

    public CloudSolution(Solution solution, CloudUnit localHost) {
        super(solution, localHost);
    }

    /**
     * This method implements what the cloud can act on given the received content
     *
     * @param contentReceivedEvent event that describes the reception
     */
    @Override
    public void onContentReceptionCompleted(ContentReceivedEvent contentReceivedEvent) {
        Content receivedContent = contentReceivedEvent.getReferredContent();

        // Order matters only if a content type matches more than one branch; anything matching
        // none of these types is ignored without logging.
        if (receivedContent instanceof SystemMessageData) {
           Logging.printInfo(String.format("At cloud received %s @%s", receivedContent.getDescription(),
                    contentReceivedEvent.getTimestamp()));
        } else if (receivedContent instanceof StorageChangeEventMessageData) {
            handleStorageChange((StorageChangeEventMessageData) receivedContent);
        } else if (receivedContent instanceof IoTData) {
            handleUploadedIoTData(contentReceivedEvent);
        }
    }

    /**
     * Uploaded IoT data is recorded as a completed request in the app context before the
     * processing chain runs, so the chain can see it.
     */
    private void handleUploadedIoTData(ContentReceivedEvent contentReceivedEvent) {
        App app = pipeline.obtainApp(contentReceivedEvent.getAppId());

        RequestEvent originalRequestEvent = contentReceivedEvent.getOriginalRequestEvent();
        addContextDataForAppAndRequest(originalRequestEvent, app);
        executeProcessingChain(app, contentReceivedEvent);
    }

    private void addContextDataForAppAndRequest(RequestEvent originalRequestEvent, App app) {
        app.getContextAPI().addContextData(new RequestCompletedEvent(app.getAppId(), localHost, originalRequestEvent));
    }

    private void executeProcessingChain(App app, ObservableTestbedEvent eventFromTestbed) {
        pipeline.executeProcessingChain(localHost, eventFromTestbed);
    }

    /**
     * This method implements what should be done by the Cloud given that an app is in limit storage and will be updated to have more or less space
     * In any case it should be notified to all the edge servers so they can take action or at least be aware of it
     *
     * @param storageChangeData data used to obtain space information
     */
    private void handleStorageChange(StorageChangeEventMessageData storageChangeData) {

        App app = pipeline.obtainApp(storageChangeData.getAppId());

        // Every allocation type applies the space change at the cloud, but only flexible
        // allocations push the new value to edge servers.
        switch (app.getStorageAllocationType()) {
            case FIXED_AND_FULLY_DISTRIBUTED:
                System.out.println(String.format("Change in a fixed fully distributed allocation app %s: %s. Nothing to handle as the storage is always evaluated locally.",
                        app.getAppId(),
                        storageChangeData.getDescription()));
                updateSpaceForApp(app, storageChangeData);
                break;
            case FIXED_AND_PARTIALLY_DISTRIBUTED:
                System.out.println(String.format("Change in a fixed and partially distributed allocation app %s: %s. Nothing to handle as the storage is always evaluated locally.",
                        app.getAppId(), storageChangeData.getDescription()));
                updateSpaceForApp(app, storageChangeData);
                break;
            case FLEXIBLE_AND_FULLY_DISTRIBUTED:
            // Falls through to share the flexible handling with the fully distributed case.
            case FLEXIBLE_AND_PARTIALLY_DISTRIBUTED:
                updateSpaceForApp(app, storageChangeData);
                notifyStorageChange(app, Simulation.getInstance().getCurrentTime());
                break;
        }
    }

    /**
     * This method notifies the change in storage to all edge servers
     *
     * @param app                 App whose storage has changed
     * @param currentTimestamp    current timestamp for the InfrastructureExecutionUnit
     */
    private void notifyStorageChange(App app, double currentTimestamp) {

        // Read after updateSpaceForApp has run, so the edge servers receive the already adjusted
        // value.
        long newAvailableSpace = app.getAvailableSpace();

        double delay = 0.0001;
        double timestamp = currentTimestamp + delay;

        List<Host> edgeServers = ((CloudUnit) localHost).getChildrenUnits();

        for (Host edgeServer : edgeServers) {
            StorageConfigurationEventMessageData storageConfigurationEventMessageData = new StorageConfigurationEventMessageData(app.getAppId(), newAvailableSpace, timestamp);
            PushMessageRequestEvent requestEvent = new PushMessageRequestEvent(app.getAppId(), null, localHost, timestamp, storageConfigurationEventMessageData, localHost, edgeServer);
            Simulation.getInstance().postEvent(requestEvent);
            timestamp += delay;
        }
    }

    /**
     * This method actually updates the app storage
     *
     * @param app                App whose available space needs to be updated
     * @param storageChangeData  data used to extract space change
     */
    private void updateSpaceForApp(App app, StorageChangeEventMessageData storageChangeData) {
        long currentAvailableSpace = app.getAvailableSpace();
        long availableSpaceChange = storageChangeData.getDataVolume();
        long newAvailableSpace = currentAvailableSpace + availableSpaceChange;
        app.setAvailableSpace(newAvailableSpace);
    }

    /**
     * The cloud takes no action on pull requests served locally
     *
     * @param pullRequestEvent event that describes the request
     */
    @Override
    public void onPullRequestServedLocally(PullRequestEvent pullRequestEvent) {

    }

    /**
     * Handovers are only passed on to the mobility analyzer, which keeps the movement history
     * later used for prediction.
     */
    @Override
    public void onUserEquipmentHandover(HandoverEvent handoverEvent) {
        mobilityAnalyzer.onReportedMovement(localHost, handoverEvent);

    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<SimulationEvent> createControlEvents() {
        return null;
    }

    /**
     * The Cloud uses the obtained PrefetchRequest from the push message requests and executes the instructions defined in it
     *
     * @param cloud                  cloud that received the prefetch request event
     * @param prefetchRequestEvent   event that describes the prefetching details
     */
    public void onPrefetchRequestReceived(Host cloud, PrefetchRequestEvent prefetchRequestEvent) {

        Logging.logRequest(prefetchRequestEvent);


        // Requests that name edge servers are pushed to them directly; otherwise the listed ids
        // are user equipment whose next edge server is predicted first.
        if (prefetchRequestEvent.isTargetingEdgeServers()) {
            contentPrefetcher.performDirectEdgeServerPrefetch(prefetchRequestEvent);
        } else {
            contentPrefetcher.performMobilityAwarePrefetching(prefetchRequestEvent);
        }
    }

    /**
     * Notifies the Cloud About the movement of a target user equipment
     *
     * @param ueId               id of the source user equipment
     * @param sourceBSId         id of the source bs (from where the ue moved)
     * @param targetBSId         id of the target bs (to where the ue moved)
     * @param timestamp          timestamp for the movement
     */
    public void registerMobilityChange(int ueId, int sourceBSId, int targetBSId, double timestamp) {
        // The cast assumes this solution was built with a CloudUnit, as the constructor requires.
        mobilityAnalyzer.registerMobilityChange((CloudUnit) localHost, ueId, sourceBSId, targetBSId, timestamp);
    }



}
