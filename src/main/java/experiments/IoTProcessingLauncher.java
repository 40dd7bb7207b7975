/*
 * Runs two IoT upload-processing simulations on the same network setup and writes each one's
 * statistics to its own desktop folder. createAppUpLink builds an app whose handlers are
 * registered by event type: ContentReceivedEvent goes to the pre-processor,
 * PPOutcomePlateRecognition to the event detector, and PlateRecognitionEvent to a notification
 * action and a push action. Each execute method loads a system with mobility disabled and 100
 * push-data requests, registers the app with a Solution, runs the shared Simulation instance to
 * 43260.0, writes statistics and restarts the instance. The two runs differ only in the processing
 * interval set on the app.
 */
package experiments;

import core.Solution;
import core.app.App;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.NotificationAction;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.metadata.MetadataType;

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

public class IoTProcessingLauncher {

    final int appId = 1;
    final String appName = "app1";
    final String baseURI = "www.app1.com/";
    
    /**
     * Both actions are added for PlateRecognitionEvent, notification first and then push, and the
     * external subscriber list is set for that same event type. The PushPolicy is registered
     * against the PushAction class rather than a single action instance.
     */
    private App createAppUpLink() {

        App appUpLink = new App(this.appId, this.appName, this.baseURI, 1073741824L);

        appUpLink.addMetadataExtractor(MetadataType.CONTENT_METADATA, new ContentMetadataExtractorPlateRecognition());
        appUpLink.addPreProcessor(ContentReceivedEvent.class, new PreProcessorPlateRecognition());
        appUpLink.addEventDetector(PPOutcomePlateRecognition.class, new EventDetectorPlateRecognition());
        appUpLink.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new EventMetadataExtractorPlateRecognition());
        appUpLink.addActionForEventType(PlateRecognitionEvent.class, new NotificationAction());
        appUpLink.setExternalSubscriberPerEventType(PlateRecognitionEvent.class,
                List.of("http://www.policedepartment.com", "http://www.fineticketingsystem.com"));
        appUpLink.addActionForEventType(PlateRecognitionEvent.class, new PushAction());
        appUpLink.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));

        return appUpLink;
    }

    /**
     * Only push-data requests are asked for: 100 of them, sized between 500 * 1024 = 512000 and
     * 5242880, from time 0.0 up to requestEndTime. The file and pull-data request counts are zero.
     */
    private ContentRequestParameters createContentParametersForAppUplink(double requestEndTime) {

        int numFileRequests = 0;
        int numOfFiles = 0;
        long minFileSize = 1048576L;
        long maxFileSize = 1048576L;

        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 0;
        long maxDataSizeInPullDataRequests = 0;

        int numPushDataRequests = 100;
        long minDataSizeInPushDataRequests = 500 * 1024L;
        long maxDataSizeInPushDataRequests = 5242880L;

        return new ContentRequestParameters(this.appId, this.baseURI, numFileRequests, numOfFiles, minFileSize, maxFileSize, numPullDataRequests,
                minDataSizeInPullDataRequests, maxDataSizeInPullDataRequests, numPushDataRequests, minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests, 0.0, requestEndTime);

    }

    private ArchitectureParameters createNetworkArchitectureParameters() {

        // Fixed scenario: a 100000 by 100000 map with 2 edge servers and 600 UEs. The UE count
        // passed to writeStatistics later is read back from this object.
        return new ArchitectureParameters(ScenarioConstants.BS_RANGE, 100000, 100000,
                ScenarioConstants.TOTAL_UPLINK_BW_FOR_CLOUD_CHILDREN, ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_CLOUD_CHILDREN,
                ScenarioConstants.TOTAL_UPLINK_BW_FOR_ES_CHILDREN, ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_ES_CHILDREN,
                ScenarioConstants.TOTAL_BW_FOR_ES_SIBLINGS, ScenarioConstants.TOTAL_UPLINK_BW_FOR_BS_CHILDREN,
                ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_BS_CHILDREN, 2, ScenarioConstants.STORAGE_PER_EDGE_SERVER, 600,
                ScenarioConstants.MTU);

    }

    /**
     * The app is used without setting a processing interval, which is the only difference from the
     * scheduled run.
     */
    private void executeImmediateProcessingScenario(String outputDirPath) {

        ArchitectureParameters architectureParameters = this.createNetworkArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        mobilityParameters.setMobilityEnabled(false);
        // The request window ends at the generic mobility parameters' trajectory time, even though
        // mobility is switched off just above.
        ContentRequestParameters contentRequestParameters = this.createContentParametersForAppUplink(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();

        parametersPerApp.put(this.appId, contentRequestParameters);

        App iotApp = this.createAppUpLink();

        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters,
                mobilityParameters, parametersPerApp);
        systemLoader.loadSystem();

        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        solution.registerApp(iotApp);

        //Some events are delayed. The simulation should keep running towards those events.
        Logging.configureLogging(9226);

        Simulation simulation = Simulation.getInstance();
        // The run end of 43260.0 is a fixed value here, not derived from the trajectory time that
        // bounds the requests.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43260.0);
        simulation.startSimulation();

        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());

        int numRequests = systemLoader.getWorkload().getRequestEvents().size();
        int numOfFiles = contentRequestParameters.getNumOfFiles();
        int numOfUploads = contentRequestParameters.getNumPushDataRequests();

        // numOfFiles is 0 and numOfUploads is 100, both read from the content parameters built
        // above.
        statisticsCalculator.writeStatistics(outputDirPath, architectureParameters.getNumUserEquipments(), numRequests, numOfFiles, numOfUploads);

        // main starts the scheduled scenario next on the same instance returned by
        // Simulation.getInstance, so this restart comes after all statistics of this run are
        // written.
        simulation.restart();
    }

    private void executeScheduledProcessingScenario(String outputDirPath) {

        ArchitectureParameters architectureParameters = this.createNetworkArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        mobilityParameters.setMobilityEnabled(false);
        ContentRequestParameters contentRequestParameters = this.createContentParametersForAppUplink(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();

        parametersPerApp.put(this.appId, contentRequestParameters);

        App iotApp = this.createAppUpLink();
        // Sets a processing interval of 3600.0 on the app before the app is registered with the
        // Solution.
        iotApp.setProcessingInterval(3600.0);

        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters,
                mobilityParameters, parametersPerApp);
        systemLoader.loadSystem();

        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        solution.registerApp(iotApp);

        //Some events are delayed. The simulation should keep running towards those events.
        Logging.configureLogging(9226);

        Simulation simulation = Simulation.getInstance();
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43260.0);
        simulation.startSimulation();

        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());

        int numRequests = systemLoader.getWorkload().getRequestEvents().size();
        int numOfFiles = contentRequestParameters.getNumOfFiles();
        int numOfUploads = contentRequestParameters.getNumPushDataRequests();

        statisticsCalculator.writeStatistics(outputDirPath, architectureParameters.getNumUserEquipments(), numRequests, numOfFiles, numOfUploads);

        simulation.restart();
    }

    /**
     * Creates a new launcher for each scenario, but both runs use the single Simulation instance,
     * so the second run starts from the state left by the first run's restart.
     */
    public static void main(String[] args) {

        String outputDirPath = System.getProperty("user.home") + File.separator + "Desktop" + File.separator + "iot-data-processing-immediate" + File.separator;
        new IoTProcessingLauncher().executeImmediateProcessingScenario(outputDirPath);

        outputDirPath = System.getProperty("user.home") + File.separator + "Desktop" + File.separator + "iot-data-processing-scheduled" + File.separator;
        new IoTProcessingLauncher().executeScheduledProcessingScenario(outputDirPath);
    }
}
