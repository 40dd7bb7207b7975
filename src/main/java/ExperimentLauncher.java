/*
 * Runs three simulation experiments one after another and writes each one's statistics to its own
 * folder under a desktop output directory in the user's home. Each experiment builds an App with
 * its processing chain, request parameters for that app, and architecture and mobility parameters,
 * then passes them through a SystemLoader into a Solution and the Simulation singleton. Every run
 * follows the same order: load the system, register the app, init, start, compute and write
 * statistics, then restart the singleton. Two experiments sweep one value, either the request
 * count or the user equipment count, over repeated runs, and the plate recognition experiment runs
 * once.
 */
import core.Solution;
import core.app.App;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.NotificationAction;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.actions.pool.StoreAction;
import core.processingchain.events.detectors.BaseEventDetector;
import core.processingchain.events.detectors.pool.popularity.PopularityEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.events.pool.PopularityEvent;
import core.processingchain.metadata.MetadataType;
import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.metadata.pool.PopularityEventMetadata;
import core.processingchain.preprocessors.pool.PPOutcomePullRequest;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.statisticscollection.StatisticsCalculator;
import edu.evlabex.utils.Logging;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import pelvevia.platerecognition.ContentMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.EventDetectorPlateRecognition;
import pelvevia.platerecognition.EventMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.PPOutcomePlateRecognition;
import pelvevia.platerecognition.PlateRecognitionEvent;
import pelvevia.platerecognition.PreProcessorPlateRecognition;

import utils.ScenarioConstants;
import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

public class ExperimentLauncher {

    /**
     * The experiments share the Simulation singleton, so they run strictly in sequence; each gets
     * a new launcher, though the launcher holds no fields of its own.
     */
    public static void main(String[] args) {
        // The base path ends with a separator, so each experiment's folder name is simply
        // appended; the first run writes to
        // <home>/desktop/contento-output/plate-number-recognition/.
        String baseDir = System.getProperty("user.home") + File.separator + "desktop" + File.separator + "contento-output" + File.separator;

        String outputNumberRecognitionExperiment = baseDir+"plate-number-recognition"+ File.separator;
        new ExperimentLauncher().executePlateRecognitionScenario(outputNumberRecognitionExperiment);

        String outputEdgeCDNVaryingReqsExperiment = baseDir+"edge-cdn-varying-requests" + File.separator;
        new ExperimentLauncher().executeEdgeCdnWithVaryingRequests(outputEdgeCDNVaryingReqsExperiment);

        String outputEdgeCDNVaryingUEsExperiment = baseDir+"edge-cdn-varying-ues" + File.separator;
        new ExperimentLauncher().executeEdgeCDNWithVaryingUEs(outputEdgeCDNVaryingUEsExperiment);
    }

    /**
     * Builds the edge CDN app: pull-request outcomes feed a popularity detector, popularity events
     * are turned into metadata, and high-popularity events get a store action and a push action. A
     * new instance is built for each trial, and Solution.registerApp deep-clones it for the cloud
     * and for the edge servers.
     */
    private App createEdgeCdnApp(){
        App appDownLink = new App(1, "app1", "www.app1.com/", 549755813888L);
        appDownLink.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(60*60, 3));
        appDownLink.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>() {
            @Override
            public BaseMetadata extractMetadata(PopularityEvent popularityEvent) {
                // Both high and ordinary popularity events pass through this extractor, and the
                // flag records which kind it was: a HighPopularityEvent yields true and any other
                // PopularityEvent yields false.
                boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
                return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(), highPopularity);
            }
        });
        // Two actions are registered for the same event type, store first and push second.
        appDownLink.addActionForEventType(HighPopularityEvent.class,  new StoreAction());
        appDownLink.addActionForEventType(HighPopularityEvent.class, new PushAction());
        // Only PushAction is given a policy in this method; StoreAction gets none here.
        appDownLink.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        appDownLink.setOpportunisticStorage(true);

        return  appDownLink;
    }

    /**
     * Request parameters for app id 1, matching createEdgeCdnApp: numFileRequests requests over
     * numOfFiles distinct files, each file between 1024 bytes and 2097152 bytes (2*1024*1024),
     * with no pull or push data requests. The request window runs from 0.0 to requestEndTime,
     * which every caller sets to the mobility trajectory time.
     */
    private ContentRequestParameters createContentParametersForEdgeCDNApp(int numFileRequests, int numOfFiles, double requestEndTime){
        long minFileSize =  1024L; //bytes
        long maxFileSize = 2097152L; //bytes
        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 1024L;
        long maxDataSizeInPullDataRequests = 10240L;
        int numPushDataRequests = 0; //How many chunks to send back to the cloud (1 means the final outcome, examples could be averages, aggregations etc)
        long minDataSizeInPushDataRequests = 0L;
        long maxDataSizeInPushDataRequests = 0L;

        return new ContentRequestParameters(1, "www.app1.com/",
                numFileRequests, numOfFiles,minFileSize, maxFileSize,
                numPullDataRequests, minDataSizeInPullDataRequests, maxDataSizeInPullDataRequests,
                numPushDataRequests,minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests,
                0.0, requestEndTime);
    }


    /**
     * Builds the plate recognition app. Received content goes to the plate recognition
     * preprocessor, its outcome type feeds the plate event detector, and each
     * PlateRecognitionEvent gets both a notification action and a push action.
     */
    private App createIoTApp(){
        App iotApp = new App(1, "app2", "www.app2.com/", 549755813888L);
        iotApp.addMetadataExtractor(MetadataType.CONTENT_METADATA,  new ContentMetadataExtractorPlateRecognition());
        iotApp.addPreProcessor(ContentReceivedEvent.class, new PreProcessorPlateRecognition());
        iotApp.addEventDetector(PPOutcomePlateRecognition.class, new EventDetectorPlateRecognition());
        iotApp.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new EventMetadataExtractorPlateRecognition());
        iotApp.addActionForEventType(PlateRecognitionEvent.class, new NotificationAction());
        // The subscriber list is tied to PlateRecognitionEvent, the same type the
        // NotificationAction above is registered for.
        iotApp.setExternalSubscriberPerEventType(PlateRecognitionEvent.class,
                List.of("http://www.policedepartment.com", "http://www.fineticketingsystem.com"));

        iotApp.addActionForEventType(PlateRecognitionEvent.class, new PushAction());
        iotApp.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        //Suppose the processing to occur every 12 hours
        iotApp.setProcessingInterval(12*60*60);
        return iotApp;
    }

    //Camera produces images
    private ContentRequestParameters createContentParametersForIoTApp(double requestEndTime){
        // No file requests are made: this app's workload consists only of push data requests.
        int numFileRequests = 0;
        int numOfFiles = 0;
        // Files are fixed at exactly 1 MiB because the minimum and maximum are equal.
        long minFileSize = 1024L*1024L; //1MB
        long maxFileSize = 1024L*1024L; //1MB
        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 0L;
        long maxDataSizeInPullDataRequests = 0L;
        int numPushDataRequests = 2; //How many chunks to send back to the cloud (1 means the final outcome, examples could be averages, aggregations etc)
        // Two push data requests, each sized between 1024*500 = 512000 bytes and 1024*1024*5 =
        // 5242880 bytes.
        long minDataSizeInPushDataRequests = 1024L * 500L;
        long maxDataSizeInPushDataRequests = 1024L * 1024L  * 5L;
        return new ContentRequestParameters(2, "www.app2.com/",
                numFileRequests, numOfFiles,minFileSize, maxFileSize,
                numPullDataRequests, minDataSizeInPullDataRequests, maxDataSizeInPullDataRequests,
                numPushDataRequests, minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests,
                0.0, requestEndTime);
    }

    /**
     * Sweeps the request count over six trials, each with 1000 distinct files. The architecture
     * and mobility parameters are built once and reused, while the request parameters, the app and
     * the loader are rebuilt for each trial.
     */
    private void executeEdgeCdnWithVaryingRequests(String outputDirPath){
        Logging.configureLogging(0);
        Simulation simulation = Simulation.getInstance();
        int appId = 1;

        int[] requests = new int[]{1000, 2000, 5000, 10000, 20000, 50000};
        int numOfGeneratedFiles = 1000;

        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();

        for(int requestsThisTrial: requests){
            ContentRequestParameters contentRequestParameters = createContentParametersForEdgeCDNApp(requestsThisTrial, numOfGeneratedFiles, mobilityParameters.getTrajectoryTime());
            Map<Integer, ContentRequestParameters> parametersPerApp= new HashMap<>();
            parametersPerApp.put(appId, contentRequestParameters);
            App cdnApp = createEdgeCdnApp();

            // A new loader per trial builds a new architecture and workload. The Solution must be
            // built from that same architecture so that its map of edge parts matches the servers
            // the simulation runs.
            AbstractSystemLoader abstractSystemLoader = new SystemLoader(architectureParameters, mobilityParameters, parametersPerApp);
            abstractSystemLoader.loadSystem();
            Solution solution = new Solution(abstractSystemLoader.getNetworkArchitecture());
            solution.registerApp(cdnApp);
            // The app is registered before init, so the Solution already holds its cloud and edge
            // copies when the simulation starts.
            simulation.init(abstractSystemLoader.getNetworkArchitecture(), abstractSystemLoader.getWorkload(), solution, 43200.0);
            simulation.startSimulation();
            // The calculator takes the collector, workload and running time from the singleton, so
            // it is built and its output written before restart is called.
            StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                    simulation.getWorkload(), simulation.getRunningTime());
            // The UE count written is the ScenarioConstants value, not one read from the
            // architecture parameters. The final 0 matches this app's zero push data requests.
            statisticsCalculator.writeStatistics(outputDirPath, ScenarioConstants.NUM_USER_EQUIPMENTS, requestsThisTrial, numOfGeneratedFiles,0);
            simulation.restart();
        }
    }

    /**
     * Sweeps the UE count over 400, 500 and 600 with a fixed 12000 requests over 10000 files. The
     * request parameters and their map are built once and shared by all three trials.
     */
    private void executeEdgeCDNWithVaryingUEs(String outputDirPath){

        Logging.configureLogging(0);
        Simulation simulation = Simulation.getInstance();
        int appId = 1;
        int[] ues = new int[]{400, 500, 600};
        int numFileRequests = 12000;
        int numOfGeneratedFiles = 10000;

        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        ContentRequestParameters contentRequestParameters = createContentParametersForEdgeCDNApp(numFileRequests, numOfGeneratedFiles, mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp= new HashMap<>();
        parametersPerApp.put(appId, contentRequestParameters);

        for(int numUes: ues){
            // Mutates the shared parameters object before the loader reads it, so each trial's
            // architecture gets that trial's UE count, and the value carries over until the next
            // iteration overwrites it.
            architectureParameters.setNumUserEquipments(numUes);
            App cdnApp = createEdgeCdnApp();

            AbstractSystemLoader abstractSystemLoader = new SystemLoader(architectureParameters, mobilityParameters, parametersPerApp);
            abstractSystemLoader.loadSystem();
            Solution solution = new Solution(abstractSystemLoader.getNetworkArchitecture());
            solution.registerApp(cdnApp);
            simulation.init(abstractSystemLoader.getNetworkArchitecture(), abstractSystemLoader.getWorkload(), solution, 43200.0);
            simulation.startSimulation();
            StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                    simulation.getWorkload(), simulation.getRunningTime());
            // Unlike the request sweep, this writes the actual per-trial UE count, and it also
            // presents the statistics.
            statisticsCalculator.writeStatistics(outputDirPath, numUes, numFileRequests, numOfGeneratedFiles,0);
            statisticsCalculator.presentStatistics();

            simulation.restart();
        }

    }

    /**
     * A single run of the plate recognition app with mobility turned off, following the same load,
     * register, init, start, write and restart order as the sweeps.
     */
    private void executePlateRecognitionScenario(String outputDirPath){
        Logging.configureLogging(9226);
        Simulation simulation = Simulation.getInstance();
        int appId = 1;

        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        // Set before the loader is built, so the loaded system sees mobility disabled; the
        // trajectory time is still read below as the request end time.
        mobilityParameters.setMobilityEnabled(false);

        ContentRequestParameters requestParametersForIoTApp = createContentParametersForIoTApp(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp= new HashMap<>();
        parametersPerApp.put(appId, requestParametersForIoTApp);
        App iotApp = createIoTApp();

        AbstractSystemLoader abstractSystemLoader = new SystemLoader(architectureParameters, mobilityParameters, parametersPerApp);
        abstractSystemLoader.loadSystem();
        Solution solution = new Solution(abstractSystemLoader.getNetworkArchitecture());
        solution.registerApp(iotApp);
        // The value passed here is 43260.0, which is 60 more than the 43200 processing interval
        // set in createIoTApp, unlike the 43200.0 used by the CDN runs.
        simulation.init(abstractSystemLoader.getNetworkArchitecture(), abstractSystemLoader.getWorkload(), solution,43200.0 + 60.0);
        simulation.startSimulation();
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());
        // No file requests or files are reported (0 and 0); the last value is the app's push data
        // request count, 2.
        statisticsCalculator.writeStatistics(outputDirPath, architectureParameters.getNumUserEquipments(), 0, 0, requestParametersForIoTApp.getNumPushDataRequests());
        simulation.restart();
    }

}
