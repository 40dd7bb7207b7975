/*
 * Runs a host's chain that turns an observed testbed event into actions for the app it belongs to.
 * Apps must be registered first: registration stores them by id and records their metadata, and
 * every later step looks the app up again through the event's app id. For one event the chain
 * extracts metadata, pre-processes it, detects a solution event, attaches metadata and context to
 * it, forwards it upward when running on an edge server, and then executes the app's actions with
 * one retry each. Apps without immediate processing get their events queued on the app instead,
 * and that path yields no result.
 */
package core.processingchain;

import core.SolutionConstants;
import core.app.App;
import core.control.MessageData;
import core.control.PushMessageRequestEvent;
import core.control.SystemMessageData;
import core.processingchain.actions.BaseAction;
import core.processingchain.actions.exceptions.AppOutOfStorageException;
import core.processingchain.actions.exceptions.HostOutOfStorageException;
import core.processingchain.actions.exceptions.SolutionException;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.events.ApplicationEvent;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.detectors.BaseEventDetector;
import core.processingchain.metadata.MetadataAPI;
import core.processingchain.metadata.MetadataType;
import core.processingchain.metadata.extractor.AppMetadataExtractor;
import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;
import core.processingchain.preprocessors.PreProcessor;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.ObservableTestbedEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the pipeline of processing in each Host. After getting a request or content,
 * the host preprocesses the data and potentially detects a problem/event/alert. This is then processed by the
 * according manager which gets the according metadata and invokes the actions that are executed.
 */
public class ProcessingPipeline {

    /**
     * Registered apps by id; registering a second app with the same id replaces the first.
     */
    private final Map<Integer, App> apps = new HashMap<>();
    /**
     * Shared store that receives app metadata at registration and request, content and
     * detected-event metadata during processing.
     */
    private final MetadataAPI metadataAPI = new MetadataAPI();
    private final AppMetadataExtractor appMetadataExtractor = new AppMetadataExtractor();
    /**
     * Host used for messaging and for running actions; detection uses the host argument passed to
     * executeProcessingChain or processEvent instead.
     */
    private final Host localHost;

    public ProcessingPipeline(Host localHost) {
        this.localHost = localHost;
    }


    /**
     * Only apps passing validateApp are stored and have their metadata recorded; a rejected app is
     * just logged, so later lookups of its id return null.
     */
    public void registerApp(App app) {

        if (validateApp(app)) {
            // Add the app to the Map of the Registered apps and extract its metadata
            apps.put(app.getAppId(), app);

            // Extracting Metadata and saving it to MetadataPool
            BaseMetadata appMetadata = appMetadataExtractor.extractMetadata(app);
            metadataAPI.addMetadata(appMetadata);
        } else {
            Logging.printError(String.format("App %s could not be validated so it is rejected", app.getName()));
        }
    }

    private boolean validateApp(App app) {
        // An app is valid only when its total space is positive, so an app declaring 0 space is
        // rejected.
        return app.getTotalSpace() > 0;
    }

    /**
     * Returns a result only for immediate processing; when the event is queued, whether or not
     * storing it succeeded, the result is null.
     */
    public PipelineResult executeProcessingChain(Host localHost, ObservableTestbedEvent eventFromTestbed) {
        int appId = eventFromTestbed.getAppId();
        App app = obtainApp(appId);
        PipelineResult processingChainResult;
        // An immediate processing interval means process now at the simulation's current time.
        if (app.getProcessingInterval() == SolutionConstants.IMMEDIATE_PROCESSING) {
            // Processing instantly. get the time instantly from the simulation.
            processingChainResult = processEvent(localHost, eventFromTestbed,
                    Simulation.getInstance().getCurrentTime());
        } else {
            // Inbox processing. Add the event to the inbox of the app.
            try {
                // Queuing fails when the app or the host is out of storage; both cases are logged
                // and swallowed here rather than thrown to the caller.
                app.addEventForLaterProcessing(eventFromTestbed);
                processingChainResult = null;
            } catch (AppOutOfStorageException | HostOutOfStorageException e) {
                Logging.printError(String.format("The data for event %s could not be saved for later execution",
                        eventFromTestbed));
                e.printStackTrace();
                processingChainResult = null;
            }
        }

        return processingChainResult;
    }


    /**
     * Each stage feeds the next and an empty stage stops the chain early, returning what was
     * produced so far; for example, no pre-processor gives a result with both parts null. The
     * timestamp is handed to the pre-processor as its current time.
     */
    public PipelineResult processEvent(Host localHost, ObservableTestbedEvent eventFromTestbed, double timestamp) {
        // Metadata is null for event types or apps without an extractor; the pre-processor still
        // receives it.
        BaseMetadata metadata = extractMetadata(eventFromTestbed);

        PPOutcome ppOutcome = preprocessData(eventFromTestbed, metadata, timestamp);
        if (ppOutcome == null) {
            return new PipelineResult(null, null);
        }

        SolutionEvent detectedEvent = detectEvent(localHost, ppOutcome);
        if (detectedEvent == null) {
            return new PipelineResult(ppOutcome, null);
        }
        // Metadata is attached to the event before it is stored as context and sent out, so both
        // see the event with its metadata.
        handleMetadataForDetectedEvent(detectedEvent);
        handleContextForDetectedEvent(detectedEvent);

        handleMessagingOfSolutionEvent(detectedEvent);

        List<BaseAction> actions = handleEvent(detectedEvent);
        executeActions(detectedEvent, actions);
        return new PipelineResult(ppOutcome, detectedEvent);
    }


    /**
     * Handles only request and content-received events; any other type, or an app lacking the
     * matching extractor, yields null and records nothing in the metadata API.
     */
    private BaseMetadata extractMetadata(ObservableTestbedEvent observableTestbedEvent) {
        if (observableTestbedEvent instanceof RequestEvent) {
            RequestEvent asRequestEvent = (RequestEvent) observableTestbedEvent;
            int appId = asRequestEvent.getAppId();
            App app = obtainApp(appId);
            MetadataExtractor<RequestEvent> metadataExtractorForType = app.getMetadataExtractorForType
                    (MetadataType.REQUEST_METADATA);
            if (metadataExtractorForType != null) {
                BaseMetadata metadata = metadataExtractorForType.extractMetadata(asRequestEvent);
                metadataAPI.addMetadata(metadata);
                return metadata;
            }
        } else if (observableTestbedEvent instanceof ContentReceivedEvent) {
            ContentReceivedEvent asContentReceivedEvent = (ContentReceivedEvent) observableTestbedEvent;
            int appId = asContentReceivedEvent.getAppId();
            App app = obtainApp(appId);
            MetadataExtractor<ContentReceivedEvent> metadataExtractorForType = app.getMetadataExtractorForType(
                    MetadataType.CONTENT_METADATA);
            if (metadataExtractorForType != null) {
                BaseMetadata metadata = metadataExtractorForType.extractMetadata(asContentReceivedEvent);
                metadataAPI.addMetadata(metadata);
                return metadata;
            }
        }
        return null;
    }


    private PPOutcome preprocessData(ObservableTestbedEvent observableTestbedEvent, BaseMetadata metadata,
                                     double currentTime) {
        PPOutcome ppOutcome = null;
        // Handover events are not processed; the exception escapes processEvent and the whole
        // chain.
        if (observableTestbedEvent instanceof HandoverEvent) {
            throw new RuntimeException("Not implemented yet. Mobility will be appId=0");
        } else {
            // Get the application
            int appId = observableTestbedEvent.getAppId();
            App app = obtainApp(appId);

            // Get the correct pre-processor and execute it
            PreProcessor preProcessor =
                    app.getPreProcessorForSimulationEventType(observableTestbedEvent.getClass());

            // The pre-processor is chosen by the event's exact runtime class; with none registered
            // the outcome stays null and processEvent stops.
            if (preProcessor != null) {
                ppOutcome = preProcessor.execute(app, observableTestbedEvent, metadata, currentTime);
            }
        }

        return ppOutcome;
    }

    private SolutionEvent detectEvent(Host localHost, PPOutcome ppOutcome) {
        // Get the application and the correct event detector
        App app = obtainApp(ppOutcome.getAppId());
        // The detector is chosen by the outcome's runtime class and runs against the app's context
        // API and the given host.
        BaseEventDetector eventDetector = app.getEventDetectorForPreProcessorOutcomeType(ppOutcome.getClass());

        SolutionEvent detectedEvent = null;
        if (eventDetector != null) {
            detectedEvent = eventDetector.execute(app.getContextAPI(), localHost, ppOutcome);
            // A missing detector also returns null but is not logged; only a detector that found
            // nothing is.
            if (detectedEvent == null) {
                Logging.printInfo("No event detected");
            }
        }
        return detectedEvent;
    }

    private void handleMetadataForDetectedEvent(SolutionEvent event) {
        App app = obtainApp(event.getAppId());
        // Event metadata is optional; when an extractor exists its result must be a
        // SolutionEventMetadata, or the cast fails with ClassCastException.
        MetadataExtractor metadataExtractorForEvent = app.getMetadataExtractorForType(MetadataType.INTERNAL_EVENT_METADATA);
        if (metadataExtractorForEvent != null) {
            SolutionEventMetadata eventMetadata = (SolutionEventMetadata) metadataExtractorForEvent.extractMetadata
                    (event);
            event.setMetadata(eventMetadata);
            metadataAPI.addMetadata(eventMetadata);
        }
    }

    private void handleContextForDetectedEvent(SolutionEvent detectedEvent) {
        App app = obtainApp(detectedEvent.getAppId());
        app.addContextData(detectedEvent);
    }

    private void handleMessagingOfSolutionEvent(SolutionEvent detectedEvent) {

        // If it's an app event then its host-independent.
        if (!(detectedEvent instanceof ApplicationEvent)) {

            // Only non-application events are forwarded, and only when this pipeline runs on an
            // edge server; on any other host nothing is sent.
            if (localHost instanceof EdgeServer) {
                EdgeServer edgeServer = (EdgeServer) localHost;
                Host cloud = edgeServer.getParentUnit();
                MessageData messageData =
                        new SystemMessageData(1024L, detectedEvent, detectedEvent.getTimestamp());
                // The detected event travels inside the message data, and the request, naming the
                // edge server and its parent unit, is posted to the simulation at the event's
                // timestamp.
                SimulationEvent controlMessageEvent = new PushMessageRequestEvent(detectedEvent.getAppId(), null, edgeServer
                        , detectedEvent.getTimestamp(), messageData, edgeServer, cloud);

                Simulation.getInstance().postEvent(controlMessageEvent);
            }

        }


    }

    private List<BaseAction> handleEvent(SolutionEvent detectedEvent) {
        App app = obtainApp(detectedEvent.getAppId());

        // Actions are looked up by the detected event's exact runtime class and run in the order
        // the app returns them.
        return app.getActionsForEventType(detectedEvent.getClass());
    }

    /**
     * Each action gets the policy registered for its class and at most two attempts. After a
     * failing attempt the app tries to make space on the detecting host for the referred content;
     * e.g. fail, makeSpace, tries 1, fail again, makeSpace, tries 2, loop ends unsuccessful.
     * Exceptions other than SolutionException are not caught and propagate.
     */
    private void executeActions(SolutionEvent solutionEvent, List<BaseAction> actions) {

        App app = obtainApp(solutionEvent.getAppId());
        for (BaseAction action : actions) {
            BasePolicy policy = app.getPolicyForActionType(action.getClass());
            boolean success = false;
            int tries = 0;
            while (tries != 2 && !success) {
                try {
                    action.execute(app, localHost, solutionEvent, policy);
                    success = true;
                } catch (SolutionException e) {
                    Logging.printWarning(e.getDescription() + ". Retrying... ");
                    // some types of solution exceptions can be solved by deleting some data
                    app.makeSpace(solutionEvent.getDetectingHost(), solutionEvent.getReferredContent());
                } finally {
                    // Counted in finally so failed attempts advance the count too; on success the
                    // loop ends through the success flag anyway.
                    tries++;
                }
            }
            if (!success) {
                // We could not solve this, not even by deleting data
                Logging.printWarning(String.format("Aborting execution of actions due to failing action %s",
                        action.getName()));
                // Stops the remaining actions; effects of actions that already succeeded stay in
                // place.
                return;
            }
        }
    }


    public App obtainApp(int appId) {
        // Returns null for an id that was never registered or was rejected.
        return apps.get(appId);
    }

    public List<App> getApps() {
        // Returns a copy, so callers cannot alter the registry; order follows the HashMap and is
        // unspecified.
        return new ArrayList<>(apps.values());
    }
}
