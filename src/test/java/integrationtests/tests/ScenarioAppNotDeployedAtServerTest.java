/*
 * Runs a plate-recognition uplink app through the simulator in four configurations. Each
 * configuration checks that the app's copy at the cloud ends with zero used space and an unchanged
 * total space. createAppUpLink builds the app and its processing chain, and each test then adjusts
 * the processing interval and the data relay policy. executeScenario loads a three-edge-server
 * system, optionally relocates the cloud, registers the app with a Solution and runs the
 * simulation. It then returns that Solution for the assertions.
 */
package integrationtests.tests;

import core.Solution;
import core.app.App;
import core.app.DataRelayPolicy;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.NotificationAction;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.metadata.MetadataType;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Location;
import edu.evlabex.utils.Logging;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;
import integrationtests.tests.sysloaders.WorkloadGeneratorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;

import org.junit.jupiter.api.Test;

import pelvevia.platerecognition.ContentMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.EventDetectorPlateRecognition;
import pelvevia.platerecognition.EventMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.PPOutcomePlateRecognition;
import pelvevia.platerecognition.PlateRecognitionEvent;
import pelvevia.platerecognition.PreProcessorPlateRecognition;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

public class ScenarioAppNotDeployedAtServerTest {
    /**
     * Builds the app with id 1, which matches the key executeScenario uses for the request
     * parameters and the id the tests read back with getAppAtCloud(1). The totalSpace argument is
     * the value each test later compares getTotalSpace against.
     */
    private App createAppUpLink(int[] serversDeployed, int totalSpace) {
        App appUpLink = new App(
            1,
            "app1",
            "www.app1.com/",
            totalSpace,
            serversDeployed
        );

        // Chain stages are keyed by the type they consume: the preprocessor by
        // ContentReceivedEvent, the detector by PPOutcomePlateRecognition, and the actions below
        // by PlateRecognitionEvent.
        appUpLink.addMetadataExtractor(MetadataType.CONTENT_METADATA, new ContentMetadataExtractorPlateRecognition());
        appUpLink.addPreProcessor(ContentReceivedEvent.class, new PreProcessorPlateRecognition());
        appUpLink.addEventDetector(PPOutcomePlateRecognition.class, new EventDetectorPlateRecognition());
        appUpLink.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new EventMetadataExtractorPlateRecognition());
        // Two actions are registered for PlateRecognitionEvent: NotificationAction here, and
        // PushAction after the subscriber list.
        appUpLink.addActionForEventType(PlateRecognitionEvent.class, new NotificationAction());
        appUpLink.setExternalSubscriberPerEventType(
            PlateRecognitionEvent.class,
            List.of(
                "http://www.policedepartment.com",
                "http://www.fineticketingsystem.com"
            )
        );
        appUpLink.addActionForEventType(PlateRecognitionEvent.class, new PushAction());
        // Only PushAction receives a policy here.
        appUpLink.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));

        return appUpLink;
    }

    @Test
    void executeTestAppImmediateProcessingDeferredToCloud() {
        // The array {0, 2} is passed as the constructor's serversDeployed argument, while
        // executeScenario sets three edge servers, so the array names two of the three.
        int[] serversDeployed = new int[] {0, 2};
        // 100 * 1024 * 1024 = 104,857,600, the same value later asserted against getTotalSpace.
        int totalSpace = 100 * 1024 * 1024;
        App app = this.createAppUpLink(serversDeployed, totalSpace);

        // Passing false leaves the cloud where loadSystem placed it, and the default relay policy
        // stays in force.
        Solution solution = this.executeScenario(
            app,
            WorkloadGeneratorFactory.workloadForAppNotDeployedAtServerScenario(),
            false
        );

        App cloudApp = solution.getAppAtCloud(1);

        // Both checks read the cloud copy of app 1: nothing is stored there, and its capacity
        // still equals totalSpace.
        assert cloudApp.getUsedSpace() == 0;
        assert cloudApp.getTotalSpace() == totalSpace;
    }

    @Test
    void executeTestAppScheduledProcessingDeferredToCloud() {
        int[] serversDeployed = new int[] {0, 2};
        int totalSpace = 100 * 1024 * 1024;
        App app = this.createAppUpLink(serversDeployed, totalSpace);
        // 11 * 60 * 60 = 39,600, which is below the 43,200.0 that executeScenario passes to
        // simulation.init.
        app.setProcessingInterval(11 * 60 * 60);

        Solution solution = this.executeScenario(
            app,
            WorkloadGeneratorFactory.workloadForAppNotDeployedAtServerScenario(),
            false
        );

        App cloudApp = solution.getAppAtCloud(1);

        assert cloudApp.getUsedSpace() == 0;
        assert cloudApp.getTotalSpace() == totalSpace;
    }

    @Test
    void executeTestAppImmediateProcessingDeferredToClosestHost() {
        int[] serversDeployed = new int[] {0, 2};
        int totalSpace = 100 * 1024 * 1024;
        App app = this.createAppUpLink(serversDeployed, totalSpace);
        // Unlike the two tests above, this one sets RELAY_TO_CLOSEST_HOST and passes true so that
        // the cloud is moved away before the run.
        app.setDataRelayPolicy(DataRelayPolicy.RELAY_TO_CLOSEST_HOST);

        Solution solution = this.executeScenario(
            app,
            WorkloadGeneratorFactory.workloadForAppNotDeployedAtServerScenario(),
            true
        );

        App cloudApp = solution.getAppAtCloud(1);

        assert cloudApp.getUsedSpace() == 0;
        assert cloudApp.getTotalSpace() == totalSpace;
    }

    @Test
    void executeTestAppScheduledProcessingDeferredToClosestHost() {
        int[] serversDeployed = new int[] {0, 2};
        int totalSpace = 100 * 1024 * 1024;
        App app = this.createAppUpLink(serversDeployed, totalSpace);
        // Combines the 39,600 processing interval with closest-host relay and the moved cloud, the
        // last of the four combinations.
        app.setProcessingInterval(11 * 60 * 60);
        app.setDataRelayPolicy(DataRelayPolicy.RELAY_TO_CLOSEST_HOST);

        Solution solution = this.executeScenario(
                app,
                WorkloadGeneratorFactory.workloadForAppNotDeployedAtServerScenario(),
                true
        );

        App cloudApp = solution.getAppAtCloud(1);

        assert cloudApp.getUsedSpace() == 0;
        assert cloudApp.getTotalSpace() == totalSpace;
    }

    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator, boolean putCloudFarther) {
        // Setup the architecture, the mobility patterns, and the content request parameters
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        // Overrides the generic edge-server count with 3 before loadSystem builds the
        // architecture.
        architectureParameters.setNumEdgeServers(3);
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();

        // App Uplink
        ContentRequestParameters contentRequestParametersForAppUplink = this.createContentParametersForAppUplink(mobilityParameters.getTrajectoryTime());

        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        // Key 1 ties these request parameters to the app registered with id 1.
        parametersPerApp.put(1, contentRequestParametersForAppUplink);

        // Setup the system
        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(
                architectureParameters,
                mobilityParameters,
                parametersPerApp,
                workloadGenerator
        );
        // The cloud move, the Solution and simulation.init all use the architecture obtained after
        // this call.
        systemLoader.loadSystem();

        if (putCloudFarther) {
            // The cloud is relocated before the Solution and the simulation are built on this
            // architecture.
            this.moveCloudFarther(systemLoader.getNetworkArchitecture().getCloudRoot());
        }

        // Setup the app
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(app);

        // Setup logging
        Logging.configureLogging(8218);

        // Bootstrap and run the simulation
        Simulation simulation = Simulation.getInstance();
        // 43200.0 equals 12 * 60 * 60.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        // Simulation comes from the static getInstance rather than a constructor. restart is
        // called after startSimulation and before the Solution is handed back for the assertions.
        simulation.restart();

        return solution;
    }

    private void moveCloudFarther(CloudUnit cloud) {
        // Worked numbers: coordinate = 1,000,000 / 1.41421... ≈ 707,106.78, and sqrt(2 *
        // 707,106.78²) = 1,000,000, so the cloud lands at about (-707,106.78, -707,106.78).
        double requiredDistance = 1000000;

        // Place the cloud on the diagonal so that its distance from the origin equals the required distance
        double coordinate = requiredDistance / Math.sqrt(2);
        Location cloudLocation = new Location(-coordinate, -coordinate);
        cloud.setLocation(cloudLocation);
    }

    /*
     * Content requests for 'App2' (www.app2.com/): no file requests and no pull data requests. There is a single
     * push data request of 500 KB to 5 MB of data.
     */
    private ContentRequestParameters createContentParametersForAppUplink(double requestEndTime) {
        // Content-plane parameters for 'App2'
        int numFileRequests = 0;
        int numOfFiles = 0;
        // Each file size is 1,048,576 bytes, set even though both file counts are 0.
        long minFileSize = 1 * 1024 * 1024;
        long maxFileSize = 1 * 1024 * 1024;

        // Control-plane parameters for 'App2' (pull data)
        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 0;
        long maxDataSizeInPullDataRequests = 0;

        // Control-plane parameters for 'App2' (push data)
        int numPushDataRequests = 1;
        // 500 * 1024 = 512,000 bytes and 5 * 1024 * 1024 = 5,242,880 bytes bound the size of the
        // single push request.
        long minDataSizeInPushDataRequests = 500 * 1024;
        long maxDataSizeInPushDataRequests = 5 * 1024 * 1024;

        // Create parameters
        ContentRequestParameters contentRequestParameters = new ContentRequestParameters(
            2,
            "www.app2.com/",
            numFileRequests,
            numOfFiles,
            minFileSize,
            maxFileSize,
            numPullDataRequests,
            minDataSizeInPullDataRequests,
            maxDataSizeInPullDataRequests,
            numPushDataRequests,
            minDataSizeInPushDataRequests,
            maxDataSizeInPushDataRequests,
            0,
            requestEndTime
        );

        // The request window runs from 0 to requestEndTime, which executeScenario takes from the
        // mobility parameters' trajectory time.
        return contentRequestParameters;
    }
}
