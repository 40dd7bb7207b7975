/*
 * Runs one content pre-allocation simulation and writes its statistics to a folder on the user's
 * desktop. The constructor fixes the scenario sizes and time windows, and the create methods turn
 * them into architecture, mobility and content-request parameters. A define-workload method
 * returns a lambda that the custom system loader calls to fill the workload with pull-file
 * requests and, in the pre-allocation variant, with prefetch requests issued from the cloud root.
 * Each execute method passes these to the loader, registers the app with a Solution, runs the
 * shared Simulation instance, writes statistics and restarts that instance. The two execute
 * methods differ in which workload lambda they pass and in the logging argument.
 */
package experiments;

import core.Solution;
import core.app.App;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.entities.File;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.statisticscollection.StatisticsCalculator;
import edu.evlabex.utils.Logging;
import edu.evlabex.workload.WorkloadGenerationConstants;

import integrationtests.tests.sysloaders.CustomWorkloadSystemLoader;
import integrationtests.tests.sysloaders.ICustomWorkloadGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import loader.AbstractSystemLoader;

import utils.ScenarioConstants;
import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

public class ContentPreAllocationLauncher {

    private final int appId;
    private final String appName;
    private final String appURI;
    private final double experimentLength;
    private final double delayForPrefetchEvents;

    /**
     * Random source for request timestamps. Each define-workload call replaces it with a freshly
     * seeded instance, and the returned lambda reads this field only when the loader runs it, so
     * calling another define method in between would reset the sequence that lambda uses.
     */
    private Random randomForTime;

    private final double requestStartTime;
    private final int numOfUserEquipments;
    private final int numOfFiles;

    private final int numOfEdgeServers;
    /**
     * Number of UEs, counted from the start of the UE list, that form the first group in the
     * pre-allocation workload. These get early pull requests plus a matching prefetch event, while
     * the remaining 600 - 400 = 200 UEs only get later pull requests.
     */
    private final int uesCutOut;
    
    private final int mapWidth;
    private final int mapHeight;


    public ContentPreAllocationLauncher(){

        this.appId = 1;
        this.appName = "app1";
        this.appURI = "www.app1.com/";
        // Derived times: requests start at 172800 / 2 = 86400, the prefetch lead is 86400 / 24 =
        // 3600, and the execute methods run the simulation to 172800 + 60 = 172860.
        double twodays = 172800D;
        this.experimentLength = twodays;
        this.requestStartTime = twodays / 2D;
        this.delayForPrefetchEvents = (twodays / 2D) / 24D; //1 hour
        this.numOfUserEquipments = 600;
        this.uesCutOut = 400;
        this.numOfFiles = 400;
        this.numOfEdgeServers = 5;
        this.mapWidth = 100000;
        this.mapHeight = 100000;
    }

    private App createContentPreAllocationApp() {

        return new App(this.appId, this.appName, this.appURI, 1099511627776L);
    }

    private ArchitectureParameters createNetworkArchitectureParameters() {

        return new ArchitectureParameters(ScenarioConstants.BS_RANGE, this.mapWidth, this.mapHeight,
                ScenarioConstants.TOTAL_UPLINK_BW_FOR_CLOUD_CHILDREN, ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_CLOUD_CHILDREN,
                ScenarioConstants.TOTAL_UPLINK_BW_FOR_ES_CHILDREN, ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_ES_CHILDREN,
                ScenarioConstants.TOTAL_BW_FOR_ES_SIBLINGS, ScenarioConstants.TOTAL_UPLINK_BW_FOR_BS_CHILDREN,
                ScenarioConstants.TOTAL_DOWNLINK_BW_FOR_BS_CHILDREN, this.numOfEdgeServers,
                ScenarioConstants.STORAGE_PER_EDGE_SERVER, this.numOfUserEquipments, ScenarioConstants.MTU);

    }


    /**
     * Builds parameters with zero file, pull-data and push-data request counts, while the request
     * events of this launcher are set by the workload lambdas. numOfFiles stays at 400, and the
     * lambdas index generatedFiles modulo this count, so that list needs at least 400 entries.
     */
    private ContentRequestParameters createContentParametersForContentPreAllocationApp(double requestStartTime, double requestEndTime) {

        int numFileRequests = 0;
        int numOfFiles = this.numOfFiles;
        long minFileSize = 5242880L;
        long maxFileSize = 26214400L;

        int numPullDataRequests = 0;
        long minDataSizeInPullDataRequests = 0;
        long maxDataSizeInPullDataRequests = 0;

        int numPushDataRequests = 0;
        long minDataSizeInPushDataRequests = 0;
        long maxDataSizeInPushDataRequests = 0;

        return new ContentRequestParameters(this.appId, this.appURI, numFileRequests, numOfFiles, minFileSize, maxFileSize, numPullDataRequests,
                minDataSizeInPullDataRequests, maxDataSizeInPullDataRequests, numPushDataRequests, minDataSizeInPushDataRequests, maxDataSizeInPushDataRequests, requestStartTime, requestEndTime);

    }


    /**
     * Remembers which file a first-group UE pulls and when, so the prefetch loop can build one
     * prefetch event per pull with a timestamp derived from it.
     */
    static class RequestByUE {
        UserEquipment userEquipment;
        File file;
        double  timestamp;

        public RequestByUE(UserEquipment userEquipment, File file, double  timestamp){
            this.userEquipment = userEquipment;
            this.file = file;
            this.timestamp = timestamp;
        }
    }

    /**
     * Returns a lambda in which each of the 600 UEs sends one pull-file request to the cloud root
     * for file i % numOfFiles, with a timestamp picked between requestStartTime and
     * experimentLength and no prefetch events. For example, UE 450 asks for file 50.
     */
    private ICustomWorkloadGenerator defineWorkloadWithoutPreAllocation() {
        //We do not want to change seed for each scenario execution
        this.randomForTime = new Random(WorkloadGenerationConstants.RANDOM_SEED);

        return (networkArchitecture, workload, mobilityEvents, generatedFiles) -> {

            CloudUnit cloud =  networkArchitecture.getCloudRoot();

            List<RequestEvent> events = new ArrayList<>();
            List<UserEquipment> userEquipments = networkArchitecture.getUserEquipments();

            // Reads userEquipments by index up to numOfUserEquipments, so the architecture must
            // list at least that many UEs.
            for (int i = 0; i < this.numOfUserEquipments; ++i) {

                UserEquipment ue = userEquipments.get(i);
                File file = generatedFiles.get((i % this.numOfFiles));

                double timestamp = Utils.getNumberBetweenInterval(requestStartTime, experimentLength, this.randomForTime);

                events.add(new PullFileRequestEvent(this.appId, null, ue, timestamp, ue, cloud, file ));
            }



            workload.setRequestEvents(this.appId, events);
        };
    }

    /**
     * Returns a lambda that splits the UEs at uesCutOut and, for each first-group pull, adds a
     * prefetch request for the same file and UE whose prefetch timestamp is one
     * delayForPrefetchEvents (3600) earlier than the pull.
     */
    private ICustomWorkloadGenerator defineWorkloadWithPreAllocation() {

        //We do not want to change seed for each scenario execution
        this.randomForTime = new Random(WorkloadGenerationConstants.RANDOM_SEED);

        return (networkArchitecture, workload, mobilityEvents, generatedFiles) -> {

            CloudUnit cloud =  networkArchitecture.getCloudRoot();
            // The cloud root is both the prefetch initiator and the other host argument, so both
            // host arguments of each prefetch event are the same object.
            Host prefetchInitiatorHost = cloud;

            List<RequestEvent> events = new ArrayList<>();
            List<UserEquipment> userEquipments = networkArchitecture.getUserEquipments();

            //Keep this array for keeping requestsByUE for the #{uesCutOut} UEs
            List<RequestByUE> requestsPerUE = new ArrayList<>();
            // With the constructor values this is 86400 + (172800 - 86400) / 2 = 129600, the point
            // that separates the two groups' request windows.
            double latestRequestFirstHalfOfDevices = this.requestStartTime + ((this.experimentLength - this.requestStartTime)/2D); //Last request should happen half testing time

            //These will happen in the (this.experimentLength / 2) BEFORE half of bigger window that considers the prefetching window
            for (int i = 0; i < this.uesCutOut; ++i) {

                UserEquipment ue = userEquipments.get(i);
                File file = generatedFiles.get((i % this.numOfFiles));

                // First-group pulls are bounded by 86400 + 3600 = 90000 and 129600 + 3600 =
                // 133200. A pull at the lower bound gives a prefetch timestamp of exactly
                // requestStartTime, 86400.
                double timestamp = Utils.getNumberBetweenInterval(requestStartTime + this.delayForPrefetchEvents, latestRequestFirstHalfOfDevices + this.delayForPrefetchEvents, this.randomForTime);

                // Entries are added in loop-index order, so requestsPerUE.get(i) in the prefetch
                // loop is UE i's request.
                requestsPerUE.add(new RequestByUE(ue, file, timestamp));
                events.add(new PullFileRequestEvent(this.appId, null, ue, timestamp, ue, cloud, file ));

            }

            //These will happen in the (this.experimentLength / 2) AFTER half of bigger window that considers the prefetching window
            for (int i = this.uesCutOut; i < this.numOfUserEquipments; ++i) {

                UserEquipment ue = userEquipments.get(i);
                // The index wraps here: UEs 400 to 599 request files 0 to 199, the same files as
                // first-group UEs 0 to 199.
                File file = generatedFiles.get((i % this.numOfFiles));

                // Second-group pulls are bounded by 129601 and 172800 - 3600 = 169200, and these
                // UEs get no prefetch event.
                double timestamp = Utils.getNumberBetweenInterval(latestRequestFirstHalfOfDevices + 1D, this.experimentLength - this.delayForPrefetchEvents, this.randomForTime);

                events.add(new PullFileRequestEvent(this.appId, null, ue, timestamp, ue, cloud, file ));
            }

            //Prefetching events for the UEs cutOut
            double timestampForEventRequest = this.experimentLength - this.requestStartTime;

            // All 400 prefetch events share the event time experimentLength - requestStartTime =
            // 86400, while each carries its own prefetch timestamp. For example, a pull at 100000
            // gives 96400.
            for(int i=0; i < this.uesCutOut; ++i){
                RequestByUE pullRequest = requestsPerUE.get(i);
                // Each prefetch names only the single UE that made the paired pull, identified by
                // its id.
                int destinationUEs[] = {pullRequest.userEquipment.getId()};

                double prefetchTimestamp = pullRequest.timestamp - this.delayForPrefetchEvents;
                events.add(new PrefetchRequestEvent(this.appId, null, cloud, prefetchInitiatorHost, timestampForEventRequest, pullRequest.file, destinationUEs, false, prefetchTimestamp));
            }

            // Hands the app 600 pull events plus 400 prefetch events in the order they were built.
            workload.setRequestEvents(this.appId, events);
        };
    }


    private MobilityParameters createMobilityParameters(){

        return new MobilityParameters(ScenarioConstants.BS_RANGE, this.mapWidth, this.mapHeight, this.numOfEdgeServers, this.numOfUserEquipments,
                this.experimentLength, ScenarioConstants.MIN_SPEED, ScenarioConstants.MAX_SPEED, ScenarioConstants.MAX_PAUSE);
    }

    /**
     * Follows a fixed order: the loader builds the architecture and workload in loadSystem, the
     * Solution is created from that architecture and gets the app registered, and only then is
     * Simulation.init given the architecture, workload and Solution.
     */
    private void executeContentPreAllocationScenario(String outputDirPath){

        ArchitectureParameters architectureParameters = this.createNetworkArchitectureParameters();
        MobilityParameters mobilityParameters = createMobilityParameters();
        mobilityParameters.setMobilityEnabled(true);
        ContentRequestParameters contentRequestParameters = this.createContentParametersForContentPreAllocationApp(this.requestStartTime, this.experimentLength);
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();

        parametersPerApp.put(this.appId, contentRequestParameters);

        App contentPreAllocationApp = this.createContentPreAllocationApp();

        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(architectureParameters,
                mobilityParameters, parametersPerApp, this.defineWorkloadWithPreAllocation());
        systemLoader.loadSystem();

        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        solution.registerApp(contentPreAllocationApp);

        //Some events are delayed a lot of time. The simulation should keep running towards those events.
        Logging.configureLogging(12808);

        Simulation simulation = Simulation.getInstance();
        simulation.init(systemLoader.getNetworkArchitecture(),systemLoader.getWorkload(), solution, this.experimentLength + 60D);
        simulation.startSimulation();

        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());

        int numRequests = systemLoader.getWorkload().getRequestEvents().size();
        int numOfFiles = contentRequestParameters.getNumOfFiles();
        // This is zero, because the content parameters set no push-data requests.
        int numOfUploads = contentRequestParameters.getNumPushDataRequests();

        statisticsCalculator.writeStatistics(outputDirPath, architectureParameters.getNumUserEquipments(), numRequests, numOfFiles, numOfUploads);

        // The Simulation is reached through getInstance, so it is restarted only after the
        // statistics calculator has read its collector and running time.
        simulation.restart();
    }

    /**
     * Same steps as the pre-allocation run, but it uses the workload with only pull requests and
     * no prefetch events, and a different logging argument.
     */
    private void executeContentPreAllocationNoCachingScenario(String outputDirPath){

        ArchitectureParameters architectureParameters = this.createNetworkArchitectureParameters();
        MobilityParameters mobilityParameters = createMobilityParameters();
        mobilityParameters.setMobilityEnabled(true);
        ContentRequestParameters contentRequestParameters = this.createContentParametersForContentPreAllocationApp(this.requestStartTime, this.experimentLength);
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();

        parametersPerApp.put(this.appId, contentRequestParameters);

        App contentPreAllocationApp = this.createContentPreAllocationApp();

        AbstractSystemLoader systemLoader = new CustomWorkloadSystemLoader(architectureParameters,
                mobilityParameters, parametersPerApp, this.defineWorkloadWithoutPreAllocation());
        systemLoader.loadSystem();

        Solution solution = new Solution(systemLoader.getNetworkArchitecture());

        solution.registerApp(contentPreAllocationApp);

        //Some events are delayed a lot of time. The simulation should keep running towards those events.
        Logging.configureLogging(9226);

        Simulation simulation = Simulation.getInstance();
        simulation.init(systemLoader.getNetworkArchitecture(),systemLoader.getWorkload(), solution, this.experimentLength + 60D);
        simulation.startSimulation();

        StatisticsCalculator statisticsCalculator = new StatisticsCalculator(simulation.getStatisticsCollector(),
                simulation.getWorkload(), simulation.getRunningTime());

        int numRequests = systemLoader.getWorkload().getRequestEvents().size();
        int numOfFiles = contentRequestParameters.getNumOfFiles();
        int numOfUploads = contentRequestParameters.getNumPushDataRequests();

        statisticsCalculator.writeStatistics(outputDirPath, architectureParameters.getNumUserEquipments(), numRequests, numOfFiles, numOfUploads);

        simulation.restart();
    }

    /**
     * Writes to a pre-allocation folder on the user's desktop, and only the pre-allocation
     * scenario is started here.
     */
    public static void main(String[] args) {

        String outputDirPath = System.getProperty("user.home") + java.io.File.separator + "Desktop" + java.io.File.separator + "pre-allocation" + java.io.File.separator;

        new ContentPreAllocationLauncher().executeContentPreAllocationScenario(outputDirPath);
    }
}
