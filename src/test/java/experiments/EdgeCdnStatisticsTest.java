/*
 * Two end-to-end tests run the simulator on a generated network and check the statistics file it
 * writes. Each test builds a SystemLoader from architecture and mobility parameters, registers one
 * App with a Solution, and passes both to runAndWriteStatistics. That helper drives the singleton
 * Simulation, writes statistics.csv twice into a JUnit temporary directory, and returns the first
 * data row keyed by header name. The first test uses a generated workload and a popularity chain
 * that stores and pushes popular files. The second injects one request and one handover by hand,
 * to check how a transfer interrupted by a move is counted.
 */
package experiments;

import core.Solution;
import core.app.App;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.actions.pool.StoreAction;
import core.processingchain.events.detectors.pool.popularity.PopularityEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.preprocessors.pool.PPOutcomePullRequest;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.entities.File;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.StorageReason;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.statisticscollection.StatisticsCalculator;
import edu.evlabex.utils.Logging;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

class EdgeCdnStatisticsTest {

    /* The edge CDN trial of ExperimentLauncher on a small scenario: the statistics written after the run count every
    issued request as completed, each served either at an edge server or by the cloud, with popular files hitting the edge.
    */
    @Test
    void writesStatisticsThatAgreeWithTheRun(@TempDir Path outputDir) throws Exception {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        architectureParameters.setNumUserEquipments(50);
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        // The workload built from these parameters for app 1 must hold 300 request events, as
        // asserted after the run.
        parametersPerApp.put(1, new ContentRequestParameters(1, "www.app1.com/", 300, 20, 1024L, 2097152L,
                0, 1024L, 10240L, 0, 0L, 0L, 0.0, mobilityParameters.getTrajectoryTime()));
        App cdnApp = new App(1, "app1", "www.app1.com/", 549755813888L);
        // Every PPOutcomePullRequest goes through a popularity detector, where 60*60 is 3600. A
        // HighPopularityEvent it raises triggers both actions registered below.
        cdnApp.addEventDetector(PPOutcomePullRequest.class, new PopularityEventDetector(60*60, 3));
        cdnApp.addActionForEventType(HighPopularityEvent.class, new StoreAction());
        cdnApp.addActionForEventType(HighPopularityEvent.class, new PushAction());
        cdnApp.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        cdnApp.setOpportunisticStorage(true);

        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters, mobilityParameters, parametersPerApp);
        systemLoader.loadSystem();
        // The Solution wraps the loaded architecture, so loadSystem must run first; the app is
        // registered before the simulation starts.
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(cdnApp);
        Map<String, Double> figures = runAndWriteStatistics(systemLoader, solution, outputDir);
        // The generated workload is checked before the statistics, so a wrong count here points at
        // workload generation rather than at the run.
        Assertions.assertEquals(300, systemLoader.getWorkload().getRequestEvents().size());
        Assertions.assertEquals(300, figures.get("pullFilesIssued"));
        Assertions.assertEquals(300, figures.get("pullFilesCompleted"));
        // Every completed request must be counted in exactly one of the two serving figures; a
        // request counted twice or not at all breaks this sum.
        Assertions.assertEquals(300, figures.get("pullFileEdgeHits") + figures.get("pullFilesServedByCloud"));
        // At least one hit shows that some requested files were already at an edge server when
        // they were requested.
        Assertions.assertTrue(figures.get("pullFileEdgeHits") > 0);
        Assertions.assertTrue(figures.get("pullFileMeanLatency") > 0);
        Assertions.assertTrue(figures.get("CloudBitsDown") > 0);
    }

    /* A file served at an edge server whose user moves under the other edge server mid-transfer gets its remaining
    chunks through the cloud, and still counts once, as an edge hit.
    */
    @Test
    void countsAnEdgeHitOnceWhenTheUserMovesAwayMidTransfer(@TempDir Path outputDir) throws Exception {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        architectureParameters.setNumUserEquipments(3);
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        // Mobility is off, so the only move of the user is the handover injected below.
        mobilityParameters.setMobilityEnabled(false);
        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters, mobilityParameters, new HashMap<>());
        systemLoader.loadSystem();
        NetworkArchitecture networkArchitecture = systemLoader.getNetworkArchitecture();
        UserEquipment userEquipment = networkArchitecture.getUserEquipments().get(0);
        BaseStation sourceBS = (BaseStation) userEquipment.getParentUnit();
        // Picks the first base station under a different parent unit than the source's. get throws
        // NoSuchElementException if every base station shares one parent unit.
        BaseStation targetBS = networkArchitecture.getBaseStations().stream()
                .filter(bs -> bs.getParentUnit() != sourceBS.getParentUnit()).findFirst().get();
        File file = new File("www.app1.com/File0.html", 2097152L);
        // The file is stored at time 0.0 on the source's edge server, well before the request at
        // 100.0, so the request can be served there.
        sourceBS.getParentUnit().getFileSystem().storeContent(1, file, 0.0, StorageReason.OPPORTUNISTIC);
        // Sets app 1's request list to this single request from the user towards the cloud root,
        // at time 100.0.
        systemLoader.getWorkload().setRequestEvents(1, List.of(new PullFileRequestEvent(1, null, userEquipment, 100.0,
                userEquipment, networkArchitecture.getCloudRoot(), file)));
        // The fix and the handover are at 100.01, only 0.01 s after the request, so the user
        // changes base station while the 2097152-byte file is still in transfer.
        LocationFix fix = new LocationFix(targetBS.getLocation().getLatitude(), targetBS.getLocation().getLongitude(), 100.01);
        systemLoader.getWorkload().setMobilityEvents(List.of(new HandoverEvent(null, userEquipment, 100.01, sourceBS, targetBS,
                userEquipment, null, null, fix)));
        Solution solution = new Solution(networkArchitecture);
        // The app has no detectors or actions, so nothing else stores or pushes the file; the edge
        // copy stored above is the only one.
        solution.registerApp(new App(1, "app1", "www.app1.com/", 549755813888L));

        Map<String, Double> figures = runAndWriteStatistics(systemLoader, solution, outputDir);
        // Confirms the handover was applied, so the counts below really describe a moved user.
        Assertions.assertSame(targetBS, userEquipment.getParentUnit());
        Assertions.assertEquals(1, figures.get("pullFilesCompleted"));
        Assertions.assertEquals(1, figures.get("pullFileEdgeHits"));
        // The remaining chunks travel through the cloud, which shows in CloudBitsDown, yet the
        // request is not counted as served by the cloud.
        Assertions.assertEquals(0, figures.get("pullFilesServedByCloud"));
        Assertions.assertTrue(figures.get("CloudBitsDown") > 0);
    }

    // Runs the loaded system as ExperimentLauncher does, writes the statistics twice and reads back the row
    private static Map<String, Double> runAndWriteStatistics(AbstractSystemLoader systemLoader, Solution solution,
                                                             Path outputDir) throws Exception {
        Logging.configureLogging(0);
        // Simulation is one shared instance, so each run initialises it here and restarts it
        // before the row is read back.
        Simulation simulation = Simulation.getInstance();
        // 43200.0 is 12 × 3600 of simulated running time.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43200.0);
        simulation.startSimulation();
        // The calculator reads what the collector gathered during the run, so it is built only
        // after startSimulation returns.
        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());
        // The second write into the same directory must append a row without a new header, and
        // recomputing the figures must give the same values.
        statisticsCalculator.writeStatistics(outputDir.toString(), 50, 300, 20, 0);
        statisticsCalculator.writeStatistics(outputDir.toString(), 50, 300, 20, 0);
        simulation.restart();

        List<String> lines = Files.readAllLines(outputDir.resolve("statistics.csv"));
        // One header line plus two data rows, and the two rows must match exactly.
        Assertions.assertEquals(3, lines.size());
        Assertions.assertEquals(lines.get(1), lines.get(2));
        // Header names and the first row's values are split on commas and paired by position; a
        // value that is not numeric makes parseDouble throw.
        String[] names = lines.get(0).split(",");
        String[] values = lines.get(1).split(",");
        Map<String, Double> figures = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            figures.put(names[i], Double.parseDouble(values[i]));
        }
        return figures;
    }
}
