/*
 * Handles the edge-server side of the distributed solution for the single EdgeServer it wraps.
 * Received content is routed by transmission direction and by the type of the original request.
 * Depending on the route, the content is stored opportunistically, stored as popular or prefetched
 * content, applied as a storage configuration from the cloud, recorded as RequestCompletedEvent
 * context, or fed to the ProcessingPipeline. Each step that may change storage is followed by
 * checkAndNotifyChangesInStorage. When the app reports it is over its storage balance, that check
 * pushes a StorageChangeEventMessageData to the parent cloud and resets the balance. For flexible
 * apps the cloud answers with a downlink StorageConfigurationEventMessageData. Handovers do
 * nothing, and no control events are created.
 */
package core.distributed;

import core.Solution;
import core.app.App;
import core.control.PushMessageRequestEvent;
import core.control.StorageChangeEventMessageData;
import core.control.StorageConfigurationEventMessageData;
import core.processingchain.PipelineResult;
import core.processingchain.actions.exceptions.AppOutOfStorageException;
import core.processingchain.actions.exceptions.HostOutOfStorageException;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.pool.RequestCompletedEvent;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.entities.File;
import edu.evlabex.entities.IoTData;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;
import edu.evlabex.utils.TransmissionUtils;

import java.util.List;

public class EdgeSolution extends LocalSolution {

    /**
     * The same object as localHost, kept with its EdgeServer type for app storage calls and
     * context events.
     */
    private EdgeServer edgeServer;

    public EdgeSolution(Solution solution, EdgeServer edgeServer) {
        super(solution, edgeServer);
        this.edgeServer = edgeServer;
    }

    public EdgeServer getEdgeServer() {
        return edgeServer;
    }

    /**
     * This method implements what the operator can act on at the AppHostingResource given the received content
     *
     * @param contentReceivedEvent event that describes the reception
     */

    @Override
    public void onContentReceptionCompleted(ContentReceivedEvent contentReceivedEvent) {
        double timestamp = contentReceivedEvent.getTimestamp();
        RequestEvent originalRequestEvent = contentReceivedEvent.getOriginalRequestEvent();
        Content content = contentReceivedEvent.getReferredContent();
        int direction = contentReceivedEvent.getEventDirection();

        App app = pipeline.obtainApp(contentReceivedEvent.getAppId());
        // An app that is not registered here only produces a warning; nothing is stored, counted
        // or processed.
        if (app == null) {
            Logging.printWarning(String.format("App %s is not deployed in this ES %s", contentReceivedEvent.getAppId(), localHost.getId()));
            return;
        }

        switch (direction) {
            // In the uplink, content pulled through this server may be cached and counted for
            // popularity. Context and the processing chain run only when the cloud started the
            // pull.
            case TransmissionUtils.UPWARDS_DIRECTION: // uplink
                if (originalRequestEvent instanceof PullRequestEvent) {
                    handleOpportunisticStorage(app, edgeServer, content, timestamp);
                    app.updateContentPopularity(edgeServer, timestamp);

                    if (((PullRequestEvent) originalRequestEvent).getPullInitiatorHost() instanceof CloudUnit) {
                        addContextDataForAppAndRequest(originalRequestEvent, app);
                        executeProcessingChain(app, originalRequestEvent);
                    }

                } else if (originalRequestEvent instanceof PushRequestEvent) {
                    // Uplink pushes run the chain on the reception event itself, not on the
                    // original request.
                    executeProcessingChain(app, contentReceivedEvent);
                } else {
                    Logging.printWarning(String.format("Unsupported type of the event received in the uplink %s", contentReceivedEvent.toString()));
                }
                break;


            // Same-level content only acts on push requests. POPULARITY pushes store File or
            // IoTData, NORMAL_TRAFFIC pushes run the chain, and anything else is ignored.
            case TransmissionUtils.SAME_LEVEL_DIRECTION:
                if (originalRequestEvent instanceof PushRequestEvent) {

                    PushRequestEvent pushRequestEvent = (PushRequestEvent) originalRequestEvent;


                    if (pushRequestEvent.getPushReason() == PushReason.POPULARITY) {
                        if (content instanceof File || content instanceof IoTData) {
                            Logging.printDebug(String.format("Storing content %s", content.getDescription()));

                            try {
                                app.storeExternalPopularContent(edgeServer, content, timestamp);
                                // The storage check is dated delayFactor after reception, so a
                                // reception at 10.0 is notified at 10.001.
                                checkAndNotifyChangesInStorage(app, timestamp + delayFactor);
                            } catch (AppOutOfStorageException | HostOutOfStorageException e) {
                                Logging.printError(e.getMessage());
                            }
                        }
                    } else if (pushRequestEvent.getPushReason() == PushReason.NORMAL_TRAFFIC) {
                        executeProcessingChain(app, contentReceivedEvent);
                    }
                }
                break;


            case TransmissionUtils.DOWNWARDS_DIRECTION: // downlink
                if (originalRequestEvent instanceof PullRequestEvent) {
                    // Context for the completed pull is recorded before storage and before the
                    // chain runs on the original pull request.
                    addContextDataForAppAndRequest(originalRequestEvent, app);
                    handleOpportunisticStorage(app, edgeServer, content, timestamp);
                    app.updateContentPopularity(edgeServer, timestamp);
                    executeProcessingChain(app, originalRequestEvent);

                    // The type warning comes only after storage and processing have already run on
                    // the content.
                    if (!(content instanceof File || content instanceof IoTData)) {
                        Logging.printWarning(String.format("Content different than IoTData and File (%s) was received at ES %s in downlink. Verify this", content.getClass().getSimpleName(), edgeServer.getId()));
                    }


                } else if (originalRequestEvent instanceof PushRequestEvent) {

                    // A storage configuration from the cloud arrives as a downlink push and is
                    // applied without starting a storage check.
                    if(content instanceof StorageConfigurationEventMessageData){
                        handleStorageConfigurationChange((StorageConfigurationEventMessageData) content);
                    }
                    else{
                        PushRequestEvent pushRequestEvent = (PushRequestEvent) originalRequestEvent;
                        // Only APP_REQUEST pushes, the reason ContentPrefetcher uses, are stored;
                        // downlink pushes with other reasons are dropped.
                        if (pushRequestEvent.getPushReason() == PushReason.APP_REQUEST) {

                            Logging.printDebug(String.format("Storing prefetched content %s", content.getDescription()));

                            try {
                                app.storeContentFromDirectAppRequest(edgeServer, content, timestamp);
                                checkAndNotifyChangesInStorage(app, timestamp + delayFactor);
                            } catch (AppOutOfStorageException | HostOutOfStorageException e) {
                                Logging.printError(e.getMessage());
                            }
                        }

                    }

                }
                break;
        }
    }

    /**
     * This method updates the available storage in the app given the storage space notified by the cloud
     *
     * @param storageConfigurationEventMessageData event with new configuration for the place where this solution is running
     */
    private void handleStorageConfigurationChange(StorageConfigurationEventMessageData storageConfigurationEventMessageData) {
        // Replaces the app's space with the absolute value from the cloud, unlike the cloud, which
        // adds a change to its own value. The balance is reset along with it.
        App app = pipeline.obtainApp(storageConfigurationEventMessageData.getAppId());
        app.setAvailableSpace(storageConfigurationEventMessageData.getNewAvailableSpace());
        app.resetStorageBalance();
    }

    @Override
    public double executePendingEventsForApp(int appId) {
        // Pending events run first; the storage check is then dated at the timestamp where that
        // processing ended.
        double timestamp = super.executePendingEventsForApp(appId);
        App app = pipeline.obtainApp(appId);
        checkAndNotifyChangesInStorage(app, timestamp);
        return timestamp;
    }


    /**
     * Checks the differences between the original and available storage and notifies if there is a need to change
     * @param app App to evaluate
     * @param timestampForNotification the timestamp for the object to notify
     */
    private void checkAndNotifyChangesInStorage(App app, double timestampForNotification) {
        // Nothing is sent until the app reports it is over its balance. A negative balance, such
        // as -500, marks the change as a reduction.
        if (app.isOverStorageBalance()) {
            boolean isSpaceReduced = app.getStorageBalance() < 0;
            StorageChangeEventMessageData data = new StorageChangeEventMessageData(localHost, app.getAppId(), app.getStorageBalance(), isSpaceReduced, timestampForNotification);
            // The notification goes to the parent unit, the cloud that reads
            // StorageChangeEventMessageData.
            Host cloud = localHost.getParentUnit();

            PushMessageRequestEvent event = new PushMessageRequestEvent(app.getAppId(), null, localHost, timestampForNotification, data, localHost, cloud);
            Simulation.getInstance().postEvent(event);
            // The balance is reset right after posting, so the same accumulated change is not
            // reported twice.
            app.resetStorageBalance();
        }
    }

    private void addContextDataForAppAndRequest(RequestEvent originalRequestEvent, App app) {
        app.getContextAPI().addContextData(new RequestCompletedEvent(app.getAppId(), edgeServer , originalRequestEvent));
    }


    /**
     * This method tries to store the received content if the app uses opportunistic storage
     *
     * @param app          App that will analyze the data
     * @param content      content received
     * @param timestamp    timestamp for the reception
     */
    private void handleOpportunisticStorage(App app, EdgeServer edgeServer,  Content content, double timestamp) {
        // Only apps with opportunistic storage try to keep passing content. A failure here is
        // logged as a warning, not an error, and skips the storage check.
        if (app.isOpportunisticStorage()) {
            Logging.printInfo(String.format("App uses opportunistic storage. Trying to store %s", content.getDescription()));
            try {
                app.storeOpportunisticContent(edgeServer, content, timestamp);
                checkAndNotifyChangesInStorage(app, timestamp + delayFactor);
            } catch (AppOutOfStorageException | HostOutOfStorageException e) {
                Logging.printWarning(e.getMessage());
            }
        }
    }

    /**
     * Registers the locally served pull request as context data and runs the processing chain for it
     *
     * @param pullRequestEvent pull request event containing all relevant information
     */
    @Override
    public void onPullRequestServedLocally(PullRequestEvent pullRequestEvent) {
        App app = pipeline.obtainApp(pullRequestEvent.getAppId());
        addContextDataForAppAndRequest(pullRequestEvent, app);
        executeProcessingChain(app, pullRequestEvent);
    }

    /**
     * Actually executes the details of the processing operation
     *
     * @param app                  App for which the processing will be made
     * @param eventFromTestbed     Event from the testbed
     */
    private void executeProcessingChain(App app, ObservableTestbedEvent eventFromTestbed) {
        // A null result or a result with no detected event leaves storage unchecked. Otherwise the
        // check is dated delayFactor after the detected event.
        PipelineResult result = pipeline.executeProcessingChain(edgeServer, eventFromTestbed);
        if (result != null) {
            SolutionEvent detectedEvent = result.getDetectedEvent();
            if (detectedEvent != null) {
                checkAndNotifyChangesInStorage(app, detectedEvent.getTimestamp() + delayFactor);
            }
        }
    }



    /**
     * Edge servers take no action on handovers
     *
     * @param handoverEvent event that describes the movements
     */
    @Override
    public void onUserEquipmentHandover(HandoverEvent handoverEvent) {

    }

    @Override
    public List<SimulationEvent> createControlEvents() {
        // Returns null rather than an empty list.
        return null;
    }

}
