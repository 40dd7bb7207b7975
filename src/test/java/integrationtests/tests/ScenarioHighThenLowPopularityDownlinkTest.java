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
import edu.evlabex.entities.Content;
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

/**
 * Downlink scenario with 100 files of 10 MB each under a 100 MB app quota (104857600 = 100 * 1024
 * * 1024). Popularity first rises, causing stores or pushes, then falls. The three tests vary push
 * and the freeing strategy.
 */
class ScenarioHighThenLowPopularityDownlinkTest {

  /**
   * This field is assigned in executeScenario. Each test also holds its own local copy taken from
   * the return value.
   */
  private Solution solution;

  /*
  This integration test implements an Application Logic that pushes HighPopularity events which will make them be
   processed. After awhile, the file is deleted from the repositories at the edge servers. The solution is evaluated
   checking that files are first stored and then deleted.
   */
  @Test
  void executeTestForScenarioPushFreeOnlyRequiredSpace () {
    // Construct an app that implements the processing logic above described
    App app = new App(1,"app1","www.app1.com/",104857600L);
    // Set event detector to detect high popularity event
    //just indicating a window of 1 hour for requests
    app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
    // Set metadata parameters to attach relevant information to the events
    app.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>() {
      // The instanceof check separates HighPopularityEvent from any other PopularityEvent before
      // building the metadata.
      @Override
      public BaseMetadata extractMetadata(PopularityEvent popularityEvent) {
        boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
        return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(),
            highPopularity);
      }
    });
    // Set actions to be executed when a popularity event is detected
    app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
    // PushAction after StoreAction spreads content stored at one edge server to the others. The
    // NoPush test omits it, and as a result es1 lacks File0.
    app.addActionForEventType(HighPopularityEvent.class, new PushAction());
    app.setPolicyForActionType(PushAction.class, new PushPolicy(false,true,false));
    app.setOpportunisticStorage(true);
    // Only the space each new item needs is freed, so total usage can stay equal to the cloud's
    // total space.
    app.setFreeOnlyRequiredSpace(true);
    // The Solution returned here is the one the simulation used, which is why the cloud and edge
    // app views can be queried from it.
    Solution solution = executeScenario(app,
        WorkloadGeneratorFactory.workloadHighThenLowPopularityDownlink());

    // Extract the edge servers
    List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
    // This assumes the architecture has at least two edge servers.
    EdgeServer es0 = (EdgeServer) solution.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit().getParentUnit();
    EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));
    //El file systems de los ES deben conectar el archivo
    assert(es0.getFileSystem().contentExists("www.app1.com/File0.html"));
    assert(es1.getFileSystem().contentExists("www.app1.com/File0.html"));

    // El último File99 debería aparecer en el servidor 0
    assert(es0.getFileSystem().contentExists("www.app1.com/File99.html"));

    List<Content> contentForAppES0 = es0.getFileSystem().getContentForApp(1);
    List<Content> contentForAppES1 = es1.getFileSystem().getContentForApp(1);
    System.out.println("In Es0");
    contentForAppES0.forEach(System.out::println);
    System.out.println("In Es1");
    contentForAppES1.forEach(System.out::println);
    // Usage is summed over both edge servers for app 1. Each file is 10 MB, so the sum is a
    // multiple of 10485760.
    long spaceUsedByFiles = contentForAppES0.stream().mapToLong(Content::getSize).sum() +
        contentForAppES1.stream().mapToLong(Content::getSize).sum();
    //El espacio usado debe ser el mismo que el total compartido de la aplicación en la nube
    long distributedSpace = solution.getAppAtCloud(1).getTotalSpace();
    // The combined usage must equal the app's total space at the cloud, meaning freeing
    // required-only space leaves no unused quota.
    assert(spaceUsedByFiles == distributedSpace);
  }

  @Test
  void executeTestForScenarioPushClearSpace () {
    // Construct an app that implements the processing logic above described
    App app = new App(1,"app1","www.app1.com/",104857600L);
    // Set event detector to detect high popularity event
    //just indicating a window of 1 hour for requests
    app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
    // Set metadata parameters to attach relevant information to the events
    app.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>() {
      @Override
      public BaseMetadata extractMetadata(PopularityEvent popularityEvent) {
        boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
        return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(),
            highPopularity);
      }
    });
    // Set actions to be executed when a popularity event is detected
    app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
    app.addActionForEventType(HighPopularityEvent.class, new PushAction());
    app.setPolicyForActionType(PushAction.class, new PushPolicy(false,true,false));
    app.setOpportunisticStorage(true);
    // With freeOnlyRequiredSpace false, eviction clears more than the minimum needed. Only File0
    // and File99 survive on each server, and File1 to File8 must be gone.
    app.setFreeOnlyRequiredSpace(false);
    Solution solution = executeScenario(app,
        WorkloadGeneratorFactory.workloadHighThenLowPopularityDownlink());

    // Extract the edge servers
    List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
    EdgeServer es0 = (EdgeServer) solution.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit().getParentUnit();
    EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));
    //El file systems de los ES deben conectar el archivo
    assert(es0.getFileSystem().contentExists("www.app1.com/File0.html"));
    // pero no los demás
    assert(!es0.getFileSystem().contentExists("www.app1.com/File1.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File2.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File3.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File4.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File5.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File6.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File7.html"));
    assert(!es0.getFileSystem().contentExists("www.app1.com/File8.html"));
    // El último File99 debería aparecer en el servidor 0
    assert(es0.getFileSystem().contentExists("www.app1.com/File99.html"));


    // El servidor 1 debería tener también a File0 y File99
    assert(es1.getFileSystem().contentExists("www.app1.com/File0.html"));
      // pero no los demás
    assert(!es1.getFileSystem().contentExists("www.app1.com/File1.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File2.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File3.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File4.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File5.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File6.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File7.html"));
    assert(!es1.getFileSystem().contentExists("www.app1.com/File8.html"));
    assert(es1.getFileSystem().contentExists("www.app1.com/File99.html"));

    List<Content> contentForAppES0 = es0.getFileSystem().getContentForApp(1);
    List<Content> contentForAppES1 = es1.getFileSystem().getContentForApp(1);
    System.out.println("In Es0");
    contentForAppES0.forEach(System.out::println);
    System.out.println("In Es1");
    contentForAppES1.forEach(System.out::println);
    long spaceUsedByFiles = contentForAppES0.stream().mapToLong(Content::getSize).sum() +
        contentForAppES1.stream().mapToLong(Content::getSize).sum();
    //El espacio usado debe ser menor al distribuido
    long distributedSpace = solution.getAppAtCloud(1).getTotalSpace();
    // Clearing extra space leaves part of the quota unused, so usage must be strictly below the
    // total. Two files on each of the two servers is 4 * 10 MB = 40 MB, which is less than 100 MB.
    assert(spaceUsedByFiles < distributedSpace);

    // es0 stored the files because of requests it saw itself, giving LOCAL_POPULARITY. es1
    // received them by push, giving EXTERNAL_POPULARITY. If the server order or the push origin
    // changes, these checks break.
    StorageReason storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File0.html");
    // This compares enum constants by reference, which is valid for Java enums.
    Assertions.assertTrue(storageReasonEs0 == StorageReason.LOCAL_POPULARITY);
    storageReasonEs0 = es0.getFileSystem().getStorageReason("www.app1.com/File99.html");
    Assertions.assertTrue(storageReasonEs0 == StorageReason.LOCAL_POPULARITY);
    StorageReason storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File0.html");
    Assertions.assertTrue(storageReasonEs1 == StorageReason.EXTERNAL_POPULARITY);
    storageReasonEs1 = es1.getFileSystem().getStorageReason("www.app1.com/File99.html");
    Assertions.assertTrue(storageReasonEs1 == StorageReason.EXTERNAL_POPULARITY);

    App appAtCloud = solution.getAppAtCloud(1);
    // getAppAtEdgeServer takes the app id first and the edge server index second.
    App appAtEdgeServer0 = solution.getAppAtEdgeServer(1,es0.getId());
    App appAtEdgeServer1 = solution.getAppAtEdgeServer(1,es1.getId());
    //con el clear space todas las apps deben tener el mismo espacio disponible
    Assertions.assertEquals(appAtCloud.getAvailableSpace(), appAtEdgeServer0.getAvailableSpace());
    Assertions.assertEquals(appAtCloud.getAvailableSpace(), appAtEdgeServer1.getAvailableSpace());
  }

  @Test
  void executeTestForScenarioNoPush() {
    // Construct an app that implements the processing logic above described
    App app = new App(1,"app1","www.app1.com/",104857600L);
    // Set event detector to detect high popularity event
    //just indicating a window of 1 hour for requests
    app.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(3600, 3));
    // Set metadata parameters to attach relevant information to the events
    app.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new MetadataExtractor<PopularityEvent>() {
      @Override
      public BaseMetadata extractMetadata(PopularityEvent popularityEvent) {
        boolean highPopularity = popularityEvent instanceof HighPopularityEvent;
        return new PopularityEventMetadata(popularityEvent.getAppId(), popularityEvent.getTestbedEvent(),
            highPopularity);
      }
    });
    // Set actions to be executed when a popularity event is detected
    app.addActionForEventType(HighPopularityEvent.class, new StoreAction());
    // No PushAction is registered here, so content stays on the server where popularity was
    // detected.
    app.setOpportunisticStorage(true);
    app.setFreeOnlyRequiredSpace(true);
    Solution solution = executeScenario(app,
        WorkloadGeneratorFactory.workloadHighThenLowPopularityDownlink());
    // Extract the edge servers
    List<EdgeServer> edgeServers = solution.getNetworkArchitecture().getEdgeServers();
    EdgeServer es0 = (EdgeServer) solution.getNetworkArchitecture().getUserEquipments().get(1).getParentUnit().getParentUnit();
    EdgeServer es1 = edgeServers.get(1 - edgeServers.indexOf(es0));
    //El File0 debe estar en el ES 0
    assert(es0.getFileSystem().contentExists("www.app1.com/File0.html"));
    //pero no en el 1
    assert(!es1.getFileSystem().contentExists("www.app1.com/File0.html"));
    // Y El último File99 debería aparecer en el servidor 0
    assert(es0.getFileSystem().contentExists("www.app1.com/File99.html"));

    List<Content> contentForAppES0 = es0.getFileSystem().getContentForApp(1);
    List<Content> contentForAppES1 = es1.getFileSystem().getContentForApp(1);
    System.out.println("In Es0");
    contentForAppES0.forEach(System.out::println);
    System.out.println("In Es1");
    contentForAppES1.forEach(System.out::println);
    long spaceUsedByFiles = contentForAppES0.stream().mapToLong(Content::getSize).sum() +
        contentForAppES1.stream().mapToLong(Content::getSize).sum();
    //El espacio usado debe ser el mismo que el total comprometido en la nube.
    long distributedSpace = solution.getAppAtCloud(1).getTotalSpace();
    // Even without push, freeing only the required space keeps total usage equal to the cloud's
    // total space.
    assert(spaceUsedByFiles == distributedSpace);
  }

  /*
    Executes the scenario with a given application and workload
   */
  private Solution executeScenario(App app, ICustomWorkloadGenerator workloadGenerator) {
    // Create generic scenario for all tests
    ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
    MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
    ContentRequestParameters contentRequestParametersForAppDownlink =
        createContentParametersForAppDownlink(mobilityParameters.getTrajectoryTime());
    Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
    parametersPerApp.put(1, contentRequestParametersForAppDownlink);
    // Detail the parameters to generate the system with the custom workload
    AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(
        architectureParameters, mobilityParameters, parametersPerApp, workloadGenerator);
    systemLoader.loadSystem();

    // Register the application and launch the simulation
    this.solution = new Solution(systemLoader.getNetworkArchitecture());
    solution.registerApp(app);
    Logging.configureLogging(8218);
    Simulation simulation = Simulation.getInstance();
    // The simulation is configured for twelve hours of duration
    simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution,
        43200.0);
    // restart() resets the singleton simulation so the next test starts fresh.
    simulation.startSimulation();
    simulation.restart();
    return solution;
  }

  /**
   * Build the content request parameters for a certain application with 100 files of 10 MB
   * each and no pull or push data requests.
   */
  private ContentRequestParameters createContentParametersForAppDownlink(
      double requestEndTime) {
    int numFileRequests = 0;
    // 100 files of 10 MB each is 1000 MB against a 100 MB quota. At most 10 files fit at once, so
    // storing must evict. There are no file requests, so the requests come from the custom
    // workload generator.
    int numOfFiles = 100;
    long minFileSize = 10*1024*1024L;      // 10 MB
    long maxFileSize = 10*1024*1024L;      // 10 MB
    int numPullDataRequests = 0;
    long minDataSizeInPullDataRequests = 0L;   // 0 MB
    long maxDataSizeInPullDataRequests = 0L; // 0 MB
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
