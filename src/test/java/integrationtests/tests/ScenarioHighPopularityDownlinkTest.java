/*
 * Runs one half-day simulation in which pull-request outcomes for app 1 feed a popularity detector
 * whose events trigger both a store and a push. It then checks where File0 ended up.
 * executeScenario builds the network and workload, registers the app in a Solution and runs the
 * shared Simulation instance, which the test method reads afterwards. The server of user equipment
 * 1 must hold File0 for local popularity, and the other server must hold it for external
 * popularity.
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

class ScenarioHighPopularityDownlinkTest {

    /* In this scenario the downlink popularity of a file raises an event; the server where the file became popular stores it,
    and the file is pushed to the other server, which stores it for external popularity.
    */
    @Test
    void executeTestForScenario() {
        // The 4L makes the product long arithmetic: 4 × 2^30 alone is 2^32, which would overflow
        // int, while the full product is 2^39 = 549,755,813,888.
        App app = new App(1, "app1", "www.app1.com/", 4L * 1024 * 1024 * 1024 * 128);
        // Only PPOutcomePullRequest outcomes reach the detector, which fires after 3 requests for
        // a file within 3600 seconds.
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(1*3600d, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        // StoreAction and PushAction are both registered for HighPopularityEvent, so one event
        // leads to a local store and a push to other servers.
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);
        ICustomWorkloadGenerator workloadGenerator = WorkloadGeneratorFactory.workloadHighPopularityDownlinkScenario();
        Simulation simulation = executeScenario(app, workloadGenerator);
        // These servers are read from the simulation after executeScenario has already called
        // restart on it.
        List<EdgeServer> edgeServers = simulation.getNetworkArchitecture().getEdgeServers();
        // The workload makes File0 popular at UE 1's server, and the other server receives the push.
        EdgeServer es0 = (EdgeServer) simulation.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit().getParentUnit();
        // This picks the server that is not es0 only when the list holds exactly two servers: es0
        // at index 0 gives index 1, and es0 at index 1 gives index 0.
        EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));
        // first server stores the file...
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        // ...and the second server stores it as well
        assert es1.getFileSystem().contentExists("www.app1.com/File0.html");
        // checking that files are stored for known reasons
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File0.html");
        Assertions.assertTrue(storageReasonEs0 == StorageReason.LOCAL_POPULARITY);
        // A server that received File0 by push must carry EXTERNAL_POPULARITY, not
        // LOCAL_POPULARITY.
        Assertions.assertTrue(storageReasonEs1 == StorageReason.EXTERNAL_POPULARITY);
    }

    private Simulation executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        // Requests for app 1 are generated until the end of the mobility trajectory time.
        ContentRequestParameters contentRequestParametersForAppDownlink = createContentParametersForAppDownlink(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        parametersPerApp.put(1, contentRequestParametersForAppDownlink);
        // The custom generator decides which user equipment issues which request, and the
        // scenario's assertions depend on that choice.
        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(architectureParameters, mobilityParameters, parametersPerApp, workloadGenerator);
        systemLoader.loadSystem();
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(app);
        Logging.configureLogging(8202);
        // Simulation is a shared singleton, and this same object is returned to the test method.
        Simulation simulation = Simulation.getInstance();
        // simulate half a day
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        simulation.restart();
        return simulation;
    }

    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        // Ten file requests are spread over two files, which is enough for the three-request
        // threshold to be reached for File0.
        final int numFileRequests = 10;
        final int numOfFiles = 2;
        // Minimum and maximum are equal, so every file is exactly 10 × 1024 × 1024 = 10,485,760
        // bytes.
        final long minFileSize = 10 * 1024 * 1024;
        final long maxFileSize = 10 * 1024 * 1024;
        // With no pull-data or push-data requests, file requests are the only traffic app 1
        // receives.
        final int numPullDataRequests = 0;
        final int numPushDataRequests = 0;
        final long minDataSizeInPushDataRequests = 0;
        final long maxDataSizeInPushDataRequests = 0;
        return new ContentRequestParameters(1, "www.app1.com/",
                numFileRequests, numOfFiles,
                minFileSize, maxFileSize,
                numPullDataRequests,
                minDataSizeInPushDataRequests,
                maxDataSizeInPushDataRequests,
                numPushDataRequests,
                minDataSizeInPushDataRequests,
                maxDataSizeInPushDataRequests, 0, requestEndTime);
    }

}
