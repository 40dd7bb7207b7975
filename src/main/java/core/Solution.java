/*
 * Coordinates one CloudSolution and one EdgeSolution per edge server of a network architecture,
 * and routes testbed callbacks to them: content receptions go to the receiving edge server or the
 * cloud when the app is deployed there, locally served pull requests go to their edge server, and
 * handovers and prefetch requests go to the cloud. Apps are registered after construction by
 * deep-cloning them once for the cloud and once per chosen edge server, with per-server space when
 * storage is fixed. The cloud's copy then acts as the reference for deployment checks, relay
 * policy and processing schedules. The class also keeps a periodic content-management event chain
 * going and builds the initial pending-processing events.
 */
package core;

import com.rits.cloning.Cloner;

import core.app.App;
import core.app.StorageAllocationType;
import core.control.AppPendingProcessingEvent;
import core.control.ContentManagementEvent;
import core.distributed.CloudSolution;
import core.distributed.EdgeSolution;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.core.events.simulationevents.SimulationEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.testbedinterface.ObservableTestbedEventListener;
import edu.evlabex.utils.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Solution implements ObservableTestbedEventListener {
    private final CloudSolution cloudSolution;
    /**
     * One EdgeSolution per edge server, keyed by server id; the map is filled in the constructor
     * and not modified by any method in this class.
     */
    private final Map<Integer, EdgeSolution> solutionAtEdgeServers;
    private final NetworkArchitecture networkArchitecture;

    public Solution(NetworkArchitecture networkArchitecture) {
        solutionAtEdgeServers = new HashMap<>();
        // The cloud part and each edge part are given this Solution along with their own host.
        this.cloudSolution = new CloudSolution(this, networkArchitecture.getCloudRoot());
        List<EdgeServer> edgeServers = networkArchitecture.getEdgeServers();
        for(EdgeServer edgeServer : edgeServers){
            EdgeSolution localSolution = new EdgeSolution(this, edgeServer);
            solutionAtEdgeServers.put(edgeServer.getId(), localSolution);
        }
        this.networkArchitecture = networkArchitecture;
    }

    public NetworkArchitecture getNetworkArchitecture() {
        return networkArchitecture;
    }

    /**
     * Validation runs first, so a rejected fixed allocation throws before any copy is registered.
     * The cloud always gets its own deep clone. Edge servers get further clones chosen by storage
     * allocation type, and a type outside the four listed is registered on no edge server.
     */
    public void registerApp(App app){
        validateApp(app);
        Cloner cloner = new Cloner();
        App cloudApp = cloner.deepClone(app);
        cloudSolution.registerApp(cloudApp);
        switch (app.getStorageAllocationType()) {
            case FLEXIBLE_AND_FULLY_DISTRIBUTED, FIXED_AND_FULLY_DISTRIBUTED -> deployForAllServers(app);
            case FLEXIBLE_AND_PARTIALLY_DISTRIBUTED, FIXED_AND_PARTIALLY_DISTRIBUTED -> deployForSpecificServers(app);
        }
    }

    /**
     * Used for partially distributed apps. With fixed storage, the work is handed entirely to
     * deployWithFixedStorage. Otherwise, each id in getServersDeployed is matched to its
     * EdgeSolution by scanning the map's values and gets its own clone. An unknown id throws, but
     * clones already registered for earlier ids stay registered, and a repeated id registers a
     * second clone with the same EdgeSolution.
     */
    public void deployForSpecificServers(App app){
        if(app.isStorageFixed()){
            deployWithFixedStorage(app);
        }else {
            int[] serversDeployed = app.getServersDeployed();
            for(int serverId: serversDeployed){
                List<EdgeSolution> edgeSolutions = solutionAtEdgeServers.values().stream()
                        .filter(ses -> ses.getEdgeServer().getId() == serverId)
                        .collect(Collectors.toList());
                if(edgeSolutions.isEmpty()){
                    throw new RuntimeException(String.format("Can't deploy app %s, edge server with id %s does not exist in " +
                            "the network architecture", app.getAppId(), serverId));
                }
                EdgeSolution edgeSolution = edgeSolutions.get(0);
                // A new clone per server means no two EdgeSolutions share an App object.
                Cloner cloner = new Cloner();
                App edgeServerApp = cloner.deepClone(app);
                edgeSolution.registerApp(edgeServerApp);
            }
        }
    }

    /**
     * Used for fully distributed apps: without fixed storage, every EdgeSolution in the map gets a
     * clone carrying the original app's space values.
     */
    public void deployForAllServers(App app){
        if(app.isStorageFixed()){
            deployWithFixedStorage(app);
        }else {
            for(EdgeSolution edgeSolution: solutionAtEdgeServers.values()){
                Cloner cloner = new Cloner();
                App edgeServerApp = cloner.deepClone(app);
                edgeSolution.registerApp(edgeServerApp);
            }
        }
    }

    /**
     * Takes every edge server in architecture order when the app is deployed everywhere, and
     * otherwise the app's listed ids, then pairs them with getStoragePerServer by position. For
     * ids [3, 7] and storage [100, 200], server 3's clone gets 100 and server 7's gets 200. The
     * storage array must have at least as many entries as there are servers, in matching order;
     * validateApp checks the length only for FIXED_AND_FULLY_DISTRIBUTED.
     */
    private void deployWithFixedStorage(App app){
        int[] serversDeployed = app.isDeployedAtAllEdgeServers() ? networkArchitecture.getEdgeServers().stream()
                .mapToInt(Host::getId)
                .toArray() : app.getServersDeployed();
        for (int i = 0; i < serversDeployed.length; i++) {
            int serverId = serversDeployed[i];
            List<EdgeSolution> edgeSolutions = solutionAtEdgeServers.values().stream()
                    .filter(ses -> ses.getEdgeServer().getId() == serverId)
                    .collect(Collectors.toList());
            if (edgeSolutions.isEmpty()) {
                throw new RuntimeException(String.format("Can't deploy app %s, edge server with id %s does not exist in " +
                        "the network architecture", app.getAppId(), serverId));
            }
            EdgeSolution edgeSolution = edgeSolutions.get(0);
            Cloner cloner = new Cloner();
            App edgeServerApp = cloner.deepClone(app);
            long storageThisServer = app.getStoragePerServer()[i];
            // Total and available space are set to the same value, so each edge copy starts with
            // its whole share free.
            edgeServerApp.setTotalSpace(storageThisServer);
            edgeServerApp.setAvailableSpace(storageThisServer);
            edgeSolution.registerApp(edgeServerApp);
        }
    }

    /**
     * Only FIXED_AND_FULLY_DISTRIBUTED apps are checked; other types pass untouched. With total
     * space 1000, per-server [400, 400] sums to 800 and only logs a warning, while [600, 600] sums
     * to 1200 and throws. The sum is checked before the length, so an oversized sum is reported
     * even when the length is also wrong.
     */
    private void validateApp(App app){
        if(app.getStorageAllocationType() == StorageAllocationType.FIXED_AND_FULLY_DISTRIBUTED){
            long storageAcrossServers = Arrays.stream(app.getStoragePerServer()).sum();
            if(storageAcrossServers < app.getTotalSpace()){
                Logging.printWarning(String.format("Warning app %s is using %s bytes across servers",
                        app.getAppId(), storageAcrossServers));
            }else if(storageAcrossServers > app.getTotalSpace()){
                throw  new RuntimeException(String.format("App %s requested %s bytes across servers, which is more than " +
                        "the total specified storage %s", app.getAppId(), storageAcrossServers, app.getTotalSpace()));
            }
            // deployWithFixedStorage reads the storage array by server position, so its length
            // must equal the number of edge servers.
            if(app.getStoragePerServer().length != networkArchitecture.getEdgeServers().size()){
                throw new RuntimeException(String.format("The specified list of storage per edge server does not match " +
                                "the number of servers in the architecture (%s specified servers but %s in the architecture)",
                        app.getStoragePerServer().length, networkArchitecture.getEdgeServers().size()));
            }
        }
    }

    @Override
    public void onContentReceptionCompleted(Host host, ContentReceivedEvent contentReceivedEvent) {
        // Every reception is logged, even when the app is not deployed on the host and nothing
        // else happens.
        Logging.logContentReceived(contentReceivedEvent);
        // The cloud always passes this check, while an edge server passes only if the cloud copy
        // lists it. Hosts that are neither an EdgeServer nor a CloudUnit are ignored.
        if(isAppDeployedHere(host, contentReceivedEvent.getAppId())){
            if (host instanceof EdgeServer){
                EdgeSolution edgeSolution = solutionAtEdgeServers.get(host.getId());
                edgeSolution.onContentReceptionCompleted(contentReceivedEvent);
            }else if(host instanceof CloudUnit){
                cloudSolution.onContentReceptionCompleted(contentReceivedEvent);
            }
        }
    }

    @Override
    public void onPullRequestServedLocally(EdgeServer edgeServer, PullRequestEvent pullRequestEvent) {
        // Forwarded straight to the server's EdgeSolution, without the deployment check used for
        // content reception.
        solutionAtEdgeServers.get(edgeServer.getId()).onPullRequestServedLocally(pullRequestEvent);
    }

    @Override
    public void onUserEquipmentHandover(Host host, HandoverEvent handoverEvent) {
        // Handovers go only to the cloud part, and the reporting host is not passed on.
        cloudSolution.onUserEquipmentHandover(handoverEvent);
    }

    @Override
    public void onPrefetchRequestReceived(Host host, PrefetchRequestEvent prefetchRequestEvent) {
        cloudSolution.onPrefetchRequestReceived(host, prefetchRequestEvent);
    }

    /**
     * Posts the next ContentManagementEvent WATCHDOG_INTERVAL (60) later, but only while the
     * current time is below the simulation length. With a length of 43200, a call at 43180 posts
     * an event for 43240, and a call at 43240 posts nothing, which ends the chain.
     */
    private void scheduleContentLifeCycleManagerEvent(double currentTime){
        if(currentTime < Simulation.getInstance().getSimulationLength()){
            double eventTime = currentTime + SolutionConstants.WATCHDOG_INTERVAL;
            Simulation.getInstance().postEvent(new ContentManagementEvent(this, eventTime));
        }
    }

    /**
     * Only logs and schedules, so each call sets up the next content-management event at the
     * watchdog interval.
     */
    public void handleContentLifeCycle(){
        Logging.printDebug("Handling ContentManagementEvent");
        scheduleContentLifeCycleManagerEvent(Simulation.getInstance().getCurrentTime());
    }

    /**
     * Apps are read from the cloud part, which received a clone of every registered app, so each
     * app is considered once regardless of where it is deployed on the edge. Apps whose interval
     * is IMMEDIATE_PROCESSING (-1) get no event, and any other interval, such as 43200, yields one
     * AppPendingProcessingEvent built with that interval.
     */
    public List<SimulationEvent> createInitialControlEvents(){
        ArrayList<SimulationEvent> initialControlEvents = new ArrayList<>();
        List<App> apps = cloudSolution.getApps();
        for(App app: apps){
            if(app.getProcessingInterval() != SolutionConstants.IMMEDIATE_PROCESSING){
                AppPendingProcessingEvent event = new AppPendingProcessingEvent(this, app,app.getProcessingInterval());
                initialControlEvents.add(event);
            }
        }
        return initialControlEvents;
    }

    //Check if app is deployed on a particular edge server
    //Cloud always has all the apps (return true)
    public boolean isAppDeployedHere(Host host, int appId){
        if(host instanceof CloudUnit){
            return true;
        }
        // Edge deployment is answered from the cloud copy, not from the edge server's own
        // EdgeSolution.
        App appAtCloud = getAppAtCloud(appId);
        return appAtCloud.isDeployedAtEdgeServer(host.getId());
    }

    /**
     * Chooses where a chunk goes from an edge server that lacks the app, based on the cloud copy's
     * relay policy. The result is the parent unit, the fastest sibling that holds the app, or null
     * for IGNORE, which leaves the caller with no destination.
     */
    public Host findDestinationForChunkAtServerWithoutApp(ContentChunk chunk, EdgeServer edgeServer, int appId){
        App app = getAppAtCloud(appId);
        switch (app.getDataRelayPolicy()){
            case RELAY_TO_CLOUD -> {
                return edgeServer.getParentUnit();
            }case RELAY_TO_CLOSEST_HOST -> {
                Object[] closestSibling = getFastestSibling(edgeServer, chunk.getChunkSize(), appId);
                //No sibling has the app
                if(closestSibling[1] == null){
                    return edgeServer.getParentUnit();
                }else{
                    double txTimeToParent = edgeServer.calculateTxTimeToParent(chunk.getChunkSize());
                    double txTimeToSibling = (double) closestSibling[0];
                    // The strict comparison sends ties to the sibling: a parent time of 0.5
                    // against a sibling time of 0.5 picks the sibling, while 0.4 against 0.5 picks
                    // the parent.
                    if(txTimeToParent < txTimeToSibling){
                        return  edgeServer.getParentUnit();
                    }else{
                        return  (EdgeServer) closestSibling[1];
                    }
                }

            } case IGNORE ->  {
                return null;
            }
        }
        // Reached only if the policy matches none of the cases above.
        throw new IllegalArgumentException("Unknown data relay policy");
    }

    //Returns the transmission time and the sibling server with the app that can be reached the fastest
    private Object[] getFastestSibling(EdgeServer edgeServer, int chunkSize, int appId){
        // Returns a two-element array holding the transmission time and then the server. With no
        // sibling holding the app, these stay Double.MAX_VALUE and null, and the caller detects
        // that through element 1. The strict comparison keeps the first sibling found among equal
        // times.
        double fastestTime = Double.MAX_VALUE;
        EdgeServer fastestServer = null;
        for(Host siblingHost: edgeServer.getSiblingUnits()){
            EdgeServer siblingServer = (EdgeServer) siblingHost;
            if(isAppDeployedHere(siblingHost, appId)){
                double txTimeToSibling = edgeServer.calculateTxTimeToSibling(chunkSize, siblingServer);
                if(txTimeToSibling < fastestTime){
                    fastestTime = txTimeToSibling;
                    fastestServer = siblingServer;
                }
            }
        }
        return new Object[]{fastestTime, fastestServer};
    }

    public App getAppAtCloud(int appId){
        return cloudSolution.getApp(appId);
    }

    /**
     * Returns the edge server's own copy, whose space values can differ from the cloud copy after
     * fixed-storage deployment.
     */
    public App getAppAtEdgeServer(int appId, int edgeServerId){
        EdgeSolution edgeSolution = solutionAtEdgeServers.get(edgeServerId);
        return edgeSolution.getApp(appId);
    }


    //Bridge with the CloudSolution
    public void executePendingDataProcessingForApp(App app){
        // The cloud runs its pending events for the app first, then each edge server where the
        // cloud copy says the app is deployed; edge servers are visited in HashMap order.
        cloudSolution.executePendingEventsForApp(app.getAppId());
        for(EdgeSolution edgeSolution : solutionAtEdgeServers.values()){
            if(isAppDeployedHere(edgeSolution.getLocalHost(), app.getAppId())){
                edgeSolution.executePendingEventsForApp(app.getAppId());
            }
        }
    }

    @Deprecated
    public void registerMobilityChange(int ueId, int sourceBSId, int targetBSId, double timestamp){
        cloudSolution.registerMobilityChange(ueId, sourceBSId, targetBSId, timestamp);
    }

    /**
     * Each initial attachment is recorded with -1 as the source station id, plus the target
     * station id and the event timestamp.
     */
    public void registerInitialMobilityEvent(List<HandoverEvent> initialMobilityEvents){
        for(HandoverEvent event: initialMobilityEvents){
            cloudSolution.registerMobilityChange(event.getMovingUE().getId(), -1, event.getTargetBS().getId(), event.getTimestamp());
        }
    }
}
