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
import edu.evlabex.entities.Content;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.StorageReason;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.Logging;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;
import integrationtests.tests.sysloaders.WorkloadGeneratorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import loader.AbstractSystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

class ScenarioHighPopularityDownlinkStorageAllocationTest {

    /* The total number of servers is 3, but the app is only deployed at 2 of them (0 and 2). The popularity event detector is set to raise
    High Popularity Downlink when a file has 3 requests within an hour. The file allocation policy is fixed (the same storage is allocated for each server).
    */
    @Test
    void executeTestForScenarioFixedSomeServers() {
        // 40 * 1024 * 1024 = 41,943,040 bytes. That fits in an int, and it widens to long when it
        // goes into the storagePerServer array.
        final int fortyMegas = 40 * 1024 * 1024;
        // There is one entry per edge server id 0..2, matching setNumEdgeServers(3) in
        // executeScenario. Server 1 also gets 40 MB even though the app is not deployed there.
        long[] storagePerServer = {fortyMegas, fortyMegas, fortyMegas};
        final int[] serversDeployed = {0, 2};
        // The 100 MB total is more than the 80 MB that the two deployed servers get. This leaves
        // room for the two 10 MB files to be stored at both servers, 40 MB of content in all.
        App app = new App(1, "app1", "www.app1.com/", 100 * 1024 * 1024, serversDeployed, storagePerServer);
        // Three pull requests for the same file within 3600 seconds raise a HighPopularityEvent.
        // This is the threshold the asserted storage reasons depend on.
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(1*3600d, 3));
        // StoreAction is registered before PushAction for the same event. The server that detects
        // the popularity keeps the file as LOCAL_POPULARITY, and the push carries it to the other
        // servers.
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);
        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadForStorageAllocation());
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        // Servers are picked by id rather than list position, so the assertions below do not
        // depend on the order getEdgeServers returns. get(0) throws if no server has that id.
        EdgeServer es0 = edgeServers.stream().filter(es -> es.getId() == 0).collect(Collectors.toList()).get(0);
        EdgeServer es1 = edgeServers.stream().filter(es -> es.getId() == 1).collect(Collectors.toList()).get(0);
        EdgeServer es2 = edgeServers.stream().filter(es -> es.getId() == 2).collect(Collectors.toList()).get(0);

        // checking File0 and File1 are at same servers (0, 2)
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es0.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File1.html");
        assert !es1.getFileSystem().contentExists("www.app1.com/File0.html");
        assert !es1.getFileSystem().contentExists("www.app1.com/File1.html");
        // checking Files are stored for known reasons
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File0.html");
        // The expected reasons are mirrored between the two files. File0 becomes popular at server
        // 0 and is pushed to server 2, while File1 goes the other way. A workload change that
        // swaps where requests occur would swap these reasons.
        Assertions.assertSame(storageReasonEs0, StorageReason.LOCAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.EXTERNAL_POPULARITY);
        storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File1.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.LOCAL_POPULARITY);
        // checking that the space used by the app at the cloud equals the size of its content stored at the edge servers
        App appAtCloud = solution.getAppAtCloud(1);
        // This accumulates in a long so the byte total of content across servers cannot overflow
        // an int.
        long usedSpaceSum = 0;
        for (EdgeServer server : edgeServers) {
            App edgeServerApp = solution.getAppAtEdgeServer(1, server.getId());
            // Servers where the app is not deployed are skipped. Here that is server 1, which must
            // hold none of the app's content.
            if (edgeServerApp != null) {
                List<Content> contentForApp = server.getFileSystem().getContentForApp(1);
                usedSpaceSum += contentForApp.stream().mapToLong(Content::getSize).sum();
            }
        }
        // The app's used space at the cloud must equal the sum of its content sizes over the
        // servers where it is deployed. With both files at two servers, that is 4 × 10 MB =
        // 41,943,040 bytes.
        Assertions.assertEquals(appAtCloud.getUsedSpace(), usedSpaceSum);
    }

    /* The total number of servers is 3, but the app is only deployed at 2 of them (0 and 2). The popularity event detector is set to raise
    High Popularity Downlink when a file has 3 requests within an hour. The file allocation policy is flexible (no storage is given per server).
    */
    @Test
    void executeTestForScenarioFlexibleSomeServers() {
        final int[] serversDeployed = {0, 2};
        // Without a per-server storage array, the 100 MB is shared flexibly among the deployed
        // servers.
        App app = new App(1, "app1", "www.app1.com/", 100 * 1024 * 1024, serversDeployed);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(1*3600d, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);
        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadForStorageAllocation());
        // The user equipments chosen by the workload drive the requests for File0 and File1. Their grandparent unit
        // is the edge server they attach to, so es0 and es2 are whichever servers serve them, not
        // fixed ids.
        UserEquipment ueUnderEs0 = WorkloadGeneratorFactory.userEquipmentUnderEdgeServer(solution.getNetworkArchitecture(), 0);
        UserEquipment ueUnderEs2 = WorkloadGeneratorFactory.userEquipmentUnderEdgeServer(solution.getNetworkArchitecture(), 2);
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        // The cast assumes the unit two levels above a user equipment is an EdgeServer. A deeper
        // or shallower topology would throw ClassCastException.
        EdgeServer es0 = (EdgeServer) ueUnderEs0.getParentUnit().getParentUnit();
        EdgeServer es2 = (EdgeServer) ueUnderEs2.getParentUnit().getParentUnit();
        EdgeServer es1 = null;
        // This picks the one server that serves neither user. If both users share a server, no
        // branch matches, es1 stays null, and the asserts on es1 throw NullPointerException when
        // assertions are enabled. Indexing by id assumes list position equals server id.
        if (es0.getId() == 0 && es2.getId() == 1) {
            es1 = edgeServers.get(2);
        } else if (es0.getId() == 0 && es2.getId() == 2) {
            es1 = edgeServers.get(1);
        } else if (es0.getId() == 1 && es2.getId() == 2) {
            es1 = edgeServers.get(0);
        } else if (es2.getId() == 0 && es0.getId() == 1) {
            es1 = edgeServers.get(2);
        } else if (es2.getId() == 0 && es0.getId() == 2) {
            es1 = edgeServers.get(1);
        } else if (es2.getId() == 1 && es0.getId() == 2) {
            es1 = edgeServers.get(0);
        }
        // checking File0 and File1 are at the servers of the two users and not at the remaining one
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es0.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File1.html");
        assert !es1.getFileSystem().contentExists("www.app1.com/File0.html");
        assert !es1.getFileSystem().contentExists("www.app1.com/File1.html");
        // checking Files are stored for known reasons
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File0.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.LOCAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.EXTERNAL_POPULARITY);
        storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File1.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.LOCAL_POPULARITY);
        // checking that the space used by the app at the cloud equals the size of its content stored at the edge servers
        App appAtCloud = solution.getAppAtCloud(1);
        long usedSpaceSum = 0;
        for (EdgeServer server : edgeServers) {
            App edgeServerApp = solution.getAppAtEdgeServer(1, server.getId());
            if (edgeServerApp != null) {
                List<Content> contentForApp = server.getFileSystem().getContentForApp(1);
                usedSpaceSum += contentForApp.stream().mapToLong(Content::getSize).sum();
            }
        }
        Assertions.assertEquals(appAtCloud.getUsedSpace(), usedSpaceSum);
    }

    /* The total number of servers is 3 and the app is deployed at all of them. The popularity event detector is set to raise
    High Popularity Downlink when a file has 3 requests within an hour. The file allocation policy is flexible (no storage is given per server).
    */
    @Test
    void executeTestForScenarioFlexibleAllServers() {
        // With no deployment list, the app is present at all three servers, so the file is pushed
        // to every server other than the one where it became popular.
        App app = new App(1, "app1", "www.app1.com/", 100 * 1024 * 1024);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(1*3600d, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);
        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadForStorageAllocation());
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        EdgeServer es0 = edgeServers.get(0);
        EdgeServer es1 = edgeServers.get(1);
        EdgeServer es2 = edgeServers.get(2);
        // checking File0 and File1 are at all servers
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es0.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es1.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es1.getFileSystem().contentExists("www.app1.com/File1.html");
        // checking Files are stored for known reasons
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File0.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.LOCAL_POPULARITY);
        // The server that saw no popularity itself still receives both files by push, so both are
        // EXTERNAL_POPULARITY there.
        Assertions.assertSame(storageReasonEs1, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.EXTERNAL_POPULARITY);
        storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File1.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs1, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.LOCAL_POPULARITY);
        // checking that the space used by the app at the cloud equals the size of its content stored at the edge servers
        App appAtCloud = solution.getAppAtCloud(1);
        long usedSpaceSum = 0;
        for (EdgeServer server : edgeServers) {
            App edgeServerApp = solution.getAppAtEdgeServer(1, server.getId());
            if (edgeServerApp != null) {
                List<Content> contentForApp = server.getFileSystem().getContentForApp(1);
                usedSpaceSum += contentForApp.stream().mapToLong(Content::getSize).sum();
            }
        }
        Assertions.assertEquals(appAtCloud.getUsedSpace(), usedSpaceSum);
    }

    /* The total number of servers is 3 and the app is deployed at all of them. The popularity event detector is set to raise
    High Popularity Downlink when a file has 3 requests within an hour. The file allocation policy is fixed (the same storage is allocated for each server).
    */
    @Test
    void executeTestForScenarioFixedAllServers() {
        final int fortyMegas = 40 * 1024 * 1024;
        long[] storagePerServer = {fortyMegas, fortyMegas, fortyMegas};
        // The total is 3 × 40 MB = 125,829,120 bytes, exactly the sum of the per-server
        // allocations.
        App app = new App(1, "app1", "www.app1.com/", fortyMegas*3, storagePerServer);
        app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(1*3600d, 3));
        app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        app.addActionForEventType(HighPopularityEvent.class, new PushAction());
        app.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        app.setOpportunisticStorage(true);
        Solution solution = executeScenario(app, WorkloadGeneratorFactory.workloadForStorageAllocation());
        List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
        UserEquipment ueUnderEs0 = WorkloadGeneratorFactory.userEquipmentUnderEdgeServer(solution.getNetworkArchitecture(), 0);
        UserEquipment ueUnderEs2 = WorkloadGeneratorFactory.userEquipmentUnderEdgeServer(solution.getNetworkArchitecture(), 2);
        // The users' servers are found by attachment, as in the flexible test. This assumes they
        // differ, or serverIds would keep two ids.
        EdgeServer es0 = (EdgeServer) ueUnderEs0.getParentUnit().getParentUnit();
        EdgeServer es2 = (EdgeServer) ueUnderEs2.getParentUnit().getParentUnit();
        List<Integer> usedIndexes = List.of(es0.getId(), es2.getId());
        // Collectors.toList() returns an ArrayList here in practice, which is why removeAll can
        // mutate it. List.of would throw UnsupportedOperationException.
        List<Integer> serverIds = edgeServers.stream().mapToInt(Host::getId).boxed().collect(Collectors.toList());
        serverIds.removeAll(usedIndexes);
        int unusedServerId = serverIds.get(0);
        // This indexes the list by server id, which assumes list position equals server id.
        EdgeServer es1 = edgeServers.get(unusedServerId);
        // checking File0 and File1 are at all servers
        assert es0.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es0.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es2.getFileSystem().contentExists("www.app1.com/File1.html");
        assert es1.getFileSystem().contentExists("www.app1.com/File0.html");
        assert es1.getFileSystem().contentExists("www.app1.com/File1.html");
        // checking Files are stored for known reasons
        StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File0.html");
        StorageReason storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File0.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.LOCAL_POPULARITY);
        Assertions.assertSame(storageReasonEs1, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.EXTERNAL_POPULARITY);
        storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File1.html");
        storageReasonEs2 = es2.getFileSystem().getStorageReason("www.app1.com/File1.html");
        Assertions.assertSame(storageReasonEs0, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs1, StorageReason.EXTERNAL_POPULARITY);
        Assertions.assertSame(storageReasonEs2, StorageReason.LOCAL_POPULARITY);
        // checking that the space used by the app at the cloud equals the size of its content stored at the edge servers
        App appAtCloud = solution.getAppAtCloud(1);
        long usedSpaceSum = 0;
        for (EdgeServer server : edgeServers) {
            App edgeServerApp = solution.getAppAtEdgeServer(1, server.getId());
            if (edgeServerApp != null) {
                List<Content> contentForApp = server.getFileSystem().getContentForApp(1);
                usedSpaceSum += contentForApp.stream().mapToLong(Content::getSize).sum();
            }
        }
        Assertions.assertEquals(appAtCloud.getUsedSpace(), usedSpaceSum);
    }

    private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        architectureParameters.setNumEdgeServers(3);
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        // Requests are generated until the end of the mobility trajectory time.
        ContentRequestParameters contentRequestParametersForAppDownlink = createContentParametersForAppDownlink(mobilityParameters.getTrajectoryTime());
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        parametersPerApp.put(1, contentRequestParametersForAppDownlink);
        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(architectureParameters, mobilityParameters, parametersPerApp, workloadGenerator);
        systemLoader.loadSystem();
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(app);
        // Every test calls this with the same value, so logging setup is repeated per scenario.
        Logging.configureLogging(8202);
        // Simulation is a singleton shared across tests. restart() after the run resets it so the
        // next test starts fresh, and results are read afterwards from the returned Solution.
        Simulation simulation = Simulation.getInstance();
        // simulate half a day
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        simulation.restart();
        return solution;
    }

    private ContentRequestParameters createContentParametersForAppDownlink(double requestEndTime) {
        // One generated request per file. The popularity-triggering requests come from the custom
        // workload generator, not from these parameters.
        final int numFileRequests = 1;
        final int numOfFiles = 2;
        final long minFileSize = 10 * 1024 * 1024;
        final long maxFileSize = 10 * 1024 * 1024;
        final int numPullDataRequests = 0;
        final int numPushDataRequests = 0;
        final long minDataSizeInPushDataRequests = 0;
        final long maxDataSizeInPushDataRequests = 0;
        // The push-data size bounds are passed again in the pull-data slots. Since all counts are
        // 0, no data requests are generated, and these values have no effect.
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
