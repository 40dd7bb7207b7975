package integrationtests.tests;

import core.Solution;
import core.app.App;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.actions.pool.StoreAction;
import core.processingchain.events.detectors.pool.popularity.PopularityEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.events.pool.PopularityEvent;
import core.processingchain.metadata.MetadataType;
import core.processingchain.metadata.extractor.MetadataExtractor;
import core.processingchain.metadata.pool.BaseMetadata;
import core.processingchain.metadata.pool.PopularityEventMetadata;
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

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

/**
 * Integration test for uplink pull requests. Five small pull data requests are issued for app 1,
 * and the popularity detector must turn them into a HighPopularityEvent. That event is stored and
 * then pushed, so every edge server ends up holding the same data path.
 */
class ScenarioHighPopularityUplinkTest {

  /*
  This integration test implements an Application Logic that pushes HighPopularity events which will make them be
   processed. The Solution is evaluated checking that, with the push policy, the data is taken to all the Edge nodes.
   */
  @Test
  void executeTestForScenario() {
    // Construct an app that implements the processing logic above described
    App app = new App(1,"app1","www.app1.com/",549755813888L);
    // Set event detector to detect high popularity event
    //just indicating a window of 1 hour for requests
    app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
    // Set metadata parameters to attach relevant information to the events
    app.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>() {
      @Override
      public BaseMetadata extractMetadata(PopularityEvent popularityEvent) {
        // The extractor is registered for PopularityEvent, so it may also receive non-high events.
        // The instanceof check records which kind it was instead of assuming the event is high.
        boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
        return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(),
            highPopularity);
      }
    });
    // Set actions to be executed when a popularity event is detected
    app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
    // Both actions are registered for the same event type, one after the other: StoreAction first,
    // then PushAction. The push assertions below depend on PushAction being present.
    app.addActionForEventType(HighPopularityEvent.class, new PushAction());
    // Set storage, that we have a policy for the push action, and that we want to apply opportunistic storage
    app.setPolicyForActionType(PushAction.class, new PushPolicy(false,true,false));
    // Opportunistic storage is switched on together with the push policy. The assertions check
    // that the content reached both edge servers, not only the one where it originated.
    app.setOpportunisticStorage(true);
    // Execute the scenario with the construct application and the workload
    Simulation simulation = executeScenario(app,
        WorkloadGeneratorFactory.workloadHighPopularityUplinkScenario());
    // Extract the edge servers
    List<EdgeServer> edgeServers = simulation.getNetworkArchitecture().getEdgeServers();
    // es0 is UE 1's server and es1 the other one of the generic architecture's two edge servers.
    Host bs = simulation.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit();
    EdgeServer es0 = (EdgeServer) bs.getParentUnit();
    EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));
    String uri = String.format("Cloud/ES%s/BS%s/UE1/speed", es0.getId(), bs.getId());
    // All edge servers should have obtained the pushed file
    Assertions.assertTrue(es0.getFileSystem().contentExists(uri));
    // es1 is expected to hold the path of UE 1's server, the same path checked on es0. The
    // content therefore arrived by push and keeps its original path.
    Assertions.assertTrue(es1.getFileSystem().contentExists(uri));
  }

  /*
    Executes the scenario with a given application and workload
   */
  private Simulation executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {

    // Create generic scenario for all tests
    ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
    MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
    // Requests are generated up to the trajectory time, so the workload window matches the
    // mobility model.
    ContentRequestParameters contentRequestParametersForAppUplink = createContentParametersForAppUplink(mobilityParameters.getTrajectoryTime());
    Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
    // The map key 1 must match the app id passed to new App(1, ...); otherwise the workload would
    // not be tied to this app.
    parametersPerApp.put(1, contentRequestParametersForAppUplink);
    // Detail the parameters to generate the system with the custom workload
    AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(
        architectureParameters, mobilityParameters, parametersPerApp, workloadGenerator);
    systemLoader.loadSystem();

    // Register the application and launch the simulation
    Solution solution = new Solution(systemLoader.getNetworkArchitecture());
    solution.registerApp(app);
    // Logging is configured before Simulation.getInstance(). The simulation is a singleton shared
    // across tests.
    Logging.configureLogging(8458);
    Simulation simulation = Simulation.getInstance();
    // The simulation is configured for twelve hours of duration
    simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution,
        43200.0);
    // restart() is called after the run to reset the singleton for the next test. Results are read
    // afterwards from the objects that were returned.
    simulation.startSimulation();
    simulation.restart();
    return simulation;
  }

  /**
   * Build the content request parameters assuming that for a certain application users make
   * pull data requests. The aim is to detect a high popularity event.
   */
  private ContentRequestParameters createContentParametersForAppUplink(
      double requestEndTime) {
    // Zero file requests and zero files mean only pull data requests exist. The file size bounds
    // therefore have no effect in this scenario.
    int numFileRequests = 0;
    int numOfFiles = 0;
    long minFileSize = 103809024L;      // 99 MB
    long maxFileSize = 103809024L;      // 99 MB
    // Five pulls of 1 to 2 KB each, inside the one-hour window, are expected to exceed the
    // detector's threshold argument of 3.
    int numPullDataRequests = 5;
    long minDataSizeInPullDataRequests = 1024L;   // 1 KB
    long maxDataSizeInPullDataRequests = 2048L; // 2 KB
    int numPushDataRequests = 0;
    long minDataSizeInPushDataRequests = 0L;    // 0 MB
    long maxDataSizeInPushDataRequests = 0L;    // 0 MB
    return new ContentRequestParameters(
        1, "www.app1.com/",
        numFileRequests, numOfFiles, minFileSize, maxFileSize,
        numPullDataRequests, minDataSizeInPullDataRequests, maxDataSizeInPullDataRequests,
        numPushDataRequests, minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests,
        0, requestEndTime);
  }



}
