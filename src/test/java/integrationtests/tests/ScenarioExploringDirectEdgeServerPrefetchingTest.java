package integrationtests.tests;

import core.Solution;
import core.app.App;

import edu.evlabex.core.Simulation;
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
 * Checks the available space of the app at the cloud and at the first two edge servers after direct edge server
 * prefetching, with 3 user equipments.
 */
public class ScenarioExploringDirectEdgeServerPrefetchingTest {
    /**
     * Checks the available space of the app after direct edge server prefetching.
     */
    @Test
    void executeTestDirectEdgeServerPrefetching() {
        // Setup an app
        long totalSpace = 100L * 1024 * 1024 * 1024;
        App app = new App(
            1,
            "app1",
            "www.app1.com/",
            totalSpace
        );

        // Execute the scenario
        Solution solution = this.executeScenario(
            app,
            WorkloadGeneratorFactory.workloadForTestingDirectEdgeServerPrefetching()
        );

        /*-----------------------EVALUATION--------------------------------------*/
        // Get each app
        App appAtCloud = solution.getAppAtCloud(1); // The app at the cloud
        // This is 104,857,600 bytes per prefetched file, which is not the 10 MB size used in the
        // content request parameters.
        int prefetchedFileSize = 100 * 1024 * 1024;
        App appAtEdgeServer_0 = solution.getAppAtEdgeServer(1, 0); // The app at the first connected edge server
        App appAtEdgeServer_1 = solution.getAppAtEdgeServer(1, 1); // The app at the second connected edge server

        // Two prefetched files take up space at each of the involved components
        assert appAtCloud.getAvailableSpace() == totalSpace - 2 * prefetchedFileSize;
        assert appAtEdgeServer_0.getAvailableSpace() == totalSpace - 2 * prefetchedFileSize;
        assert appAtEdgeServer_1.getAvailableSpace() == totalSpace - 2 * prefetchedFileSize;
    }

    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        // Setup the architecture, the mobility patterns, and the content request parameters
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        // The user-equipment count is set in both the architecture and mobility parameters, and
        // the two must agree at 3.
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
        // The Solution is built after loadSystem() because it needs the loaded network
        // architecture.
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        // Setup the app
        solution.registerApp(app);

        // Setup logging
        Logging.configureLogging(12302);

        // Bootstrap and run the simulation
        Simulation simulation = Simulation.getInstance();
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        simulation.restart();

        return solution;
    }

    /*
     * A single content request for 2 files of 10 MB from the application URI www.app1.com/. There are no pull or
     * push data requests.
     */
    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        // Content-plane parameters for 'App1'
        int numFileRequests = 1;
        // One request covers two files of exactly 10 MB each (10,485,760 bytes), because the
        // minimum and maximum sizes are equal.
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
