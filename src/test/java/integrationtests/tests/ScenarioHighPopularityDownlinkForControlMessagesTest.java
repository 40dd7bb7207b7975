/*
 * Checks that a file becomes popular at one edge server and ends up stored at a second one. The
 * app runs a popularity detector on pull-request outcomes, and its detection triggers a store
 * action and a push action. executeScenario loads a generic system, registers the app with a
 * Solution and runs the simulation. The test then finds the edge server above user equipment 1 and
 * the other server, and asserts their storage reasons. It also asserts that the app has equal
 * available space at the cloud and at that first server.
 */
package integrationtests.tests;

import core.Solution;
import core.app.App;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.actions.pool.StoreAction;
import core.processingchain.events.detectors.pool.popularity.PopularityEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.preprocessors.pool.PPOutcomePullRequest;

import edu.evlabex.core.Simulation;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.StorageReason;
import edu.evlabex.utils.Logging;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;
import integrationtests.tests.sysloaders.WorkloadGeneratorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

class ScenarioHighPopularityDownlinkForControlMessagesTest {
    @Test
    void executeTestForScenario() {
        // Setup an app
        App app = new App(
            1,
            "app1",
            "www.app1.com/",
            512L * 1024 * 1024 * 1024
        );
        // The arguments are a 3,600 s (one-hour) window and a threshold of 3.
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(60 * 60, 3));
        // StoreAction is registered first, then PushAction with its PushPolicy. Opportunistic
        // storage is switched on at the app itself.
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);

        Solution solution = this.executeScenario(
            app,
            WorkloadGeneratorFactory.workloadHighPopularityDownlinkForControlMessagesScenario()
        );

        // Get the edge servers
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        // es0 is the grandparent unit of the user equipment at list index 1. The cast throws
        // ClassCastException if that unit is not an EdgeServer.
        EdgeServer es0 = (EdgeServer) solution.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit().getParentUnit();
        // 1 - indexOf picks the other of the first two servers: index 0 gives 1 and index 1 gives
        // 0. This holds only while es0 sits at index 0 or 1, since index 2 would give -1.
        EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));

        // The first edge server should have stored the content due to local popularity, while the second edge server
        // should have it stored due to external popularity.
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es1.getFileSystem().contentExists("www.app1.com/File0.html");
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File0.html");
        // assertSame compares identity, which for enum constants gives the same result as
        // equality.
        Assertions.assertSame(storageReasonEs0, StorageReason.LOCAL_POPULARITY);
        Assertions.assertSame(storageReasonEs1, StorageReason.EXTERNAL_POPULARITY);

        // Check the available space of the app at the cloud and the first edge server
        App appAtCloud = solution.getAppAtCloud(1);
        // es0 is looked up here by its id, whereas es1 above came from a list index.
        App appAtEdgeServer0 = solution.getAppAtEdgeServer(1, es0.getId());

        // After the run, the cloud copy and the es0 copy of app 1 must report the same available
        // space.
        Assertions.assertEquals(appAtCloud.getAvailableSpace(), appAtEdgeServer0.getAvailableSpace());
    }

    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        // Setup the architecture, the mobility patterns, and the content request parameters
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();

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
        // The generic architecture is used as it stands, with no edge-server override and no cloud
        // move.
        systemLoader.loadSystem();

        // Setup the app
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(app);

        // Setup logging
        Logging.configureLogging(8202);

        // Bootstrap and run the simulation
        Simulation simulation = Simulation.getInstance();
        // 43200.0 equals 12 * 60 * 60, so the detector's 3,600 window fits twelve times into it.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        simulation.restart();

        return solution;
    }

    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        // Content-plane parameters for 'App1'
        int numFileRequests = 1;
        int numOfFiles = 2;
        // 10 * 1024 * 1024 = 10,485,760 bytes, so each of the two files in the single request has
        // exactly that size.
        long minFileSize = 10 * 1024 * 1024;
        long maxFileSize = 10 * 1024 * 1024;

        // Control-plane parameters for 'App1' (pull data)
        int numPullDataRequests = 0;
        // Pull and push data are both turned off here, with zero counts and zero size bounds.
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
