package integrationtests.tests;

import core.Solution;
import core.app.App;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.utils.Logging;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;
import integrationtests.tests.sysloaders.WorkloadGeneratorFactory;

import java.util.HashMap;
import java.util.Map;

import loader.AbstractSystemLoader;

import org.junit.jupiter.api.Test;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

/*
 * Checks mobility-aware prefetching: the mobility changes of user 1 are registered in advance
 * (9 --> 8 --> 14 --> 3 --> 10 --> 14 --> 13 --> 4 --> 12 --> 4 --> 10 --> 2 --> 5), and the
 * available space of the app at the cloud and at the first edge server is evaluated.
 */

public class ScenarioExploringMobilityAwarePrefetchingTest {
    /**
     * Expects a single prefetched file of 100 MB to occupy space at the cloud and at edge server 0
     * after the registered moves of user 1.
     */
    @Test
    void executeTestMobilityAwarePrefetching() {
        // Setup an app
        long totalSpace = 100L * 1024 * 1024 * 1024;
        App app = new App(
            1,
            "app1",
            "www.app1.com/",
            totalSpace
        );

        // Execute the scenario
        Solution solution = this.executeScenario(app, WorkloadGeneratorFactory.workloadForTestingMobilityAwarePrefetching());

        /*-----------------------EVALUATION--------------------------------------*/
        // Get each app
        App appAtCloud = solution.getAppAtCloud(1); // The app at the cloud
        // 104,857,600 bytes. Only one file's worth of space is expected to be used at each
        // location.
        int prefetchedFileSize = 100 * 1024 * 1024;
        App appAtEdgeServer_0 = solution.getAppAtEdgeServer(1, 0); // The app at the first connected edge server

        // 100 MB of free space is used at the cloud and the 1st edge server
        assert appAtCloud.getAvailableSpace() == totalSpace - prefetchedFileSize;
        assert appAtEdgeServer_0.getAvailableSpace() == totalSpace - prefetchedFileSize;
    }

    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        // Setup the architecture, the mobility patterns, and the content request parameters
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        architectureParameters.setNumUserEquipments(3);
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        mobilityParameters.setNumUserEquipments(3);

        // App Downlink
        ContentRequestParameters contentRequestParametersForAppDownlink = this.createContentParametersForAppDownlink(mobilityParameters.getTrajectoryTime());

        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        parametersPerApp.put(1, contentRequestParametersForAppDownlink);

        // Setup the system
        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(
                architectureParameters,
                mobilityParameters,
                parametersPerApp,
                workloadGenerator
        );
        systemLoader.loadSystem();
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        // Setup the app
        solution.registerApp(app);

        // Register the mobility patters of the end users
        // User 1, as the generated mobility moves it
        for (HandoverEvent handoverEvent : systemLoader.getWorkload().getMobilityEvents()) {
            if (handoverEvent.getMovingUE().getId() == 1) {
                solution.registerMobilityChange(1, handoverEvent.getSourceBS().getId(), handoverEvent.getTargetBS().getId(), handoverEvent.getTimestamp());
            }
        }

        // Setup logging
        Logging.configureLogging(12302);

        // Bootstrap and run the simulation
        Simulation simulation = Simulation.getInstance();
        // Mobility changes must be registered on the Solution before init hands it to the
        // simulation.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        simulation.restart();

        return solution;
    }

    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        // Content-plane parameters for 'App1'
        int numFileRequests = 1;
        int numOfFiles = 2;
        long minFileSize = 10 * 1024 * 1024;
        long maxFileSize = 10 * 1024 * 1024;

        // Control-plane parameters for 'App1' (pull data)
        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 0;
        long maxDataSizeInPullDataRequests = 0;

        // Control-plane parameters for 'App1' (push data)
        int numPushDataRequests = 0;
        long minDataSizeInPushDataRequests = 0;
        long maxDataSizeInPushDataRequests = 0;

        // Create parameters
        ContentRequestParameters contentRequestParameters = new ContentRequestParameters(
            1,
            "www.app1.com/",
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

        return contentRequestParameters;
    }
}
