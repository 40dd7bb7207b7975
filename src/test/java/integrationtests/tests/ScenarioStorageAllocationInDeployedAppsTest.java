/*
 * Integration tests that deploy one app with different storage settings on a three-edge-server
 * network and check the space each host reports for it afterwards. Each test builds an App with a
 * popularity detector, store and push actions, a push policy and opportunistic storage, then
 * passes it to executeScenario. executeScenario loads the system with an empty workload, registers
 * the app in a Solution, runs the shared Simulation and returns the Solution for inspection. The
 * checks use Java's assert keyword, so they only take effect when the JVM runs with assertions
 * enabled.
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
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;
import integrationtests.tests.sysloaders.WorkloadGeneratorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;

import org.junit.jupiter.api.Test;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

/**
 * File Storage Allocation Scenarios
 */
public class ScenarioStorageAllocationInDeployedAppsTest {

    /**
     * Flexible storage: only a total is given, so every edge server's copy must report the same
     * total space as the cloud copy.
     */
    @Test
    void executeTestDeployAcrossAllServersWithFlexibleStorage() {
        // 100L * 1024 * 1024 = 104,857,600 bytes; the L suffix keeps the product in long
        // arithmetic.
        App app = new App(1, "app1", "www.app1.com/", 100L * 1024 * 1024);
        // The workload used below has no request events, so this detector and the actions after it
        // are configured but are given no pull requests to react to, and used space can stay at 0.
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);

        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadEmpty());

        // This list comes from the architecture built in executeScenario, which is set up with
        // three edge servers.
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        App cloudApp = solution.getAppAtCloud(1);

        // Ensure that the cloud and all edge servers have the app deployed with the amount of space used as 0
        assert cloudApp.getUsedSpace() == 0;

        for (EdgeServer server : edgeServers) {
            // The null check must come before the space checks, or a missing deployment would fail
            // with a NullPointerException instead of an assertion error.
            App appAtEdgeServer = solution.getAppAtEdgeServer(1, server.getId());
            assert appAtEdgeServer != null;
            assert appAtEdgeServer.getUsedSpace() == 0;
            assert appAtEdgeServer.getTotalSpace() == cloudApp.getTotalSpace();
        }
    }

    /**
     * Fixed storage: each edge server gets its own allocation, taken from the array by position.
     */
    @Test
    void executeTestDeployAcrossAllServersWithFixedStorage() {
        // 60, 40 and 20 MiB are 62,914,560, 41,943,040 and 20,971,520 bytes. Their sum is 120 MiB,
        // which matches the total passed to the constructor.
        long[] storagePerServer = new long[] {60l * 1024 * 1024, 40l * 1024 * 1024, 20l * 1024 * 1024};

        App app = new App(1, "app1", "www.app1.com/", 120L * 1024 * 1024, storagePerServer);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);

        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadEmpty());

        solution.getNetworkArchitecture().getEdgeServers();
        App cloudApp = solution.getAppAtCloud(1);

        // Ensure that the cloud and all edge servers have the app deployed with the amount of space used as 0
        assert cloudApp.getUsedSpace() == 0;

        // The ids are collected in the order getEdgeServers returns them, and index i pairs the
        // i-th server in that order with storagePerServer[i]. If that order changed, the
        // allocations would be checked against the wrong servers.
        int[] serversDeployed = solution.getNetworkArchitecture().getEdgeServers().stream().mapToInt(Host::getId).toArray();

        for (int i = 0; i < serversDeployed.length; i++) {
            int serverId = serversDeployed[i];
            App appAtEdgeServer = solution.getAppAtEdgeServer(1, serverId);
            assert appAtEdgeServer.getUsedSpace() == 0;
            assert appAtEdgeServer.getTotalSpace() == storagePerServer[i];
        }
    }

    /**
     * Deployment on a subset: only servers 0 and 2 of the three get the app, and each gets the
     * full total space.
     */
    @Test
    void executeTestDeployAcrossSomeServersWithFlexibleStorage() {
        int[] serversDeployed = new int[] {0, 2};
        // 100 * 1024 * 1024 = 104,857,600, which fits in an int because it is below 2,147,483,647.
        int totalSpace = 100 * 1024 * 1024;

        App app = new App(1, "app1", "www.app1.com/", totalSpace, serversDeployed);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);

        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadEmpty());

        solution.getNetworkArchitecture().getEdgeServers();
        App cloudApp = solution.getAppAtCloud(1);

        // Ensure that the cloud has the app deployed with the amount of space used as 0
        assert cloudApp.getUsedSpace() == 0;
        // The cloud copy keeps the full total regardless of which edge servers are selected.
        assert cloudApp.getTotalSpace() == totalSpace;

        // The selected edge servers have the app deployed with the same total space
        for (int serverId : serversDeployed) {
            App appAtEdgeServer = solution.getAppAtEdgeServer(1, serverId);
            assert appAtEdgeServer != null;
            assert appAtEdgeServer.getUsedSpace() == 0;
            assert appAtEdgeServer.getTotalSpace() == totalSpace;
        }

        // The other not selected server should not have the app deployed
        App appAtEdgeServer = solution.getAppAtEdgeServer(1, 1);
        // Server 1 is the only id not listed in serversDeployed, so looking the app up there must
        // return null.
        assert appAtEdgeServer == null;
    }

    /**
     * Subset and fixed storage together: the allocations line up with serversDeployed by index, so
     * server 0 gets 60 MiB and server 2 gets 40 MiB.
     */
    @Test
    void executeTestDeployAcrossSomeServersWithFixedStorage() {
        int[] serversDeployed = new int[] {0, 2};
        int totalSpace = 100 * 1024 * 1024;
        // These products are computed in int and then widened to long. They stay in range:
        // 62,914,560 and 41,943,040.
        long[] storagePerServer = new long[] {60 * 1024 * 1024, 40 * 1024 * 1024};

        App app = new App(1, "app1", "www.app1.com/", totalSpace, serversDeployed, storagePerServer);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);

        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadEmpty());

        solution.getNetworkArchitecture().getEdgeServers();
        App cloudApp = solution.getAppAtCloud(1);

        // Ensure that the cloud has the app deployed with the amount of space used as 0
        assert cloudApp.getUsedSpace() == 0;
        assert cloudApp.getTotalSpace() == totalSpace;

        for (int i = 0; i < serversDeployed.length; i++) {
            int serverId = serversDeployed[i];
            App appAtEdgeServer = solution.getAppAtEdgeServer(1, serverId);
            if (serverId == 1) {
                // The not selected server should not contain the app
                assert appAtEdgeServer == null;
            } else {
                // storagePerServer is indexed by i, the position in serversDeployed, not by the
                // server id.
                assert appAtEdgeServer.getUsedSpace() == 0;
                // Each selected server contains the information on its allocated space
                assert appAtEdgeServer.getTotalSpace() == storagePerServer[i];
            }
        }

    }

    /**
     * Builds the network and workload, registers the app and runs one full simulation. The app is
     * already deployed when the returned Solution is inspected.
     */
    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        // Three edge servers, so ids 0, 1 and 2 are the ones the tests select from.
        architectureParameters.setNumEdgeServers(3);

        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();

        // Request generation ends at the mobility trajectory time.
        ContentRequestParameters contentRequestParametersForAppDownlink = createContentParametersForAppDownlink(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        // Keyed by app id 1, the same id as the App the tests register.
        parametersPerApp.put(1, contentRequestParametersForAppDownlink);

        // The custom generator passed in decides the workload contents. loadSystem must run before
        // the architecture and workload getters are used.
        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(architectureParameters, mobilityParameters,
                parametersPerApp, workloadGenerator);
        systemLoader.loadSystem();

        // The Solution is created on the same architecture the simulation receives, and the app is
        // registered before init is given the solution.
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(app);

        Logging.configureLogging(8202);

        Simulation simulation = Simulation.getInstance();
        // 12 * 3600 = 43,200 is the end time passed to init.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 12 * 3600);
        simulation.startSimulation();
        // Simulation is obtained through getInstance and shared by every test. restart is called
        // once the run finishes and before the solution is returned.
        simulation.restart();

        return solution;
    }

    /**
     * Parameters for one file request per host, two files of exactly 10 MiB, and no pull or push
     * data requests.
     */
    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        //number of download file requests from a host during the simulation
        int numFileRequests = 1;
        int numOfFiles = 2;
        // Min and max are equal, so every file is 10,485,760 bytes.
        long minFileSize = 10L * 1024 * 1024;
        long maxFileSize = 10L * 1024 * 1024;
        //number of pull and push data requests
        int numPullDataRequests = 0;
        int numPushDataRequests = 0;
        long minDataSizeInPushDataRequests = 0;
        long maxDataSizeInPushDataRequests = 0;

        // The arguments are positional. The unnamed zeros fill the pull-data size range and the
        // slot before the end time.
        return new ContentRequestParameters(1, "www.app1.com/", numFileRequests,
            numOfFiles, minFileSize, maxFileSize, numPullDataRequests,
            0, 0, numPushDataRequests,
            minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests,
            0, requestEndTime);
    }


}
