/*
 * Turns a prefetch request into cloud-to-edge push-file events, all dated just after the request's
 * prefetch timestamp. Mobility-aware mode treats the destination ids as user equipment and asks
 * the owning CloudSolution's MobilityAnalyzer where each will be. Direct mode treats the ids as
 * edge servers under this cloud. Both modes keep only servers where the app is deployed and give
 * each push a timestamp 1e-7 later than the one before. They build the full event list first and
 * post it afterwards. The prefetcher holds no state of its own beyond the CloudSolution, whose
 * localHost it casts to CloudUnit.
 */
package core.distributed;

import core.app.App;
import core.mobility.MobilityAnalyzer;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PushFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContentPrefetcher {

    private final CloudSolution cloudSolution;

    public ContentPrefetcher(CloudSolution cloudSolution) {
        this.cloudSolution = cloudSolution;
    }

    /**
     * Prefetches the file at the edge servers predicted from the mobility information available at the controller
     *
     * @param prefetchRequestEvent information about what cloud wants to be prefetched at edge servers
     */
    void performMobilityAwarePrefetching(PrefetchRequestEvent prefetchRequestEvent) {
        double prefetchTimestamp = prefetchRequestEvent.getPrefetchTimestamp();
        // Here the destination ids are user equipment ids, not edge server ids as in direct mode.
        int[] destinationUEs = prefetchRequestEvent.getDestinationHostsIds();

        // A set, so two devices predicted to reach the same edge server produce a single push.
        HashSet<Integer> predictedEdgeServers = new HashSet<>();
        MobilityAnalyzer mobilityAnalyzer = cloudSolution.mobilityAnalyzer;
        for (int ueId : destinationUEs) {
            int edgeServerId = mobilityAnalyzer.predictMobilityForUserEquipment(ueId, prefetchTimestamp);
            // A prediction of -1 is skipped, so devices without a prediction add nothing.
            if (edgeServerId != -1) {
                predictedEdgeServers.add(edgeServerId);
            }
        }

        int appId = prefetchRequestEvent.getAppId();
        App app = cloudSolution.getApp(appId);

        Iterator<Integer> iterator = predictedEdgeServers.iterator();

        int i = 0;
        double internalProcessingDelay = 0.0000001;
        File fileToPrefetch = prefetchRequestEvent.getFileToPrefetch();
        List<PushFileRequestEvent> pushRequestEvents = new ArrayList<>();

        CloudUnit cloud = (CloudUnit) cloudSolution.localHost;

        while (iterator.hasNext()) {
            // The counter rises before the deployment check, so a predicted server without the app
            // still uses up a slot. With three servers where the second lacks the app, pushes land
            // at +1e-7 and +3e-7.
            ++i;
            // Iteration order comes from the HashSet, not from the order of the destination ids.
            double eventTimestamp = prefetchTimestamp + i * internalProcessingDelay;
            int esId = iterator.next();

            if (app.isDeployedAtEdgeServer(esId)) {
                EdgeServer es = (EdgeServer) cloud.getChildUnit(esId);
                PushFileRequestEvent requestEvent = new PushFileRequestEvent(
                        appId,
                        null,
                        cloud,
                        eventTimestamp,
                        fileToPrefetch,
                        cloud,
                        es,
                        PushReason.APP_REQUEST);
                pushRequestEvents.add(requestEvent);
            }
        }

        // Events are posted only after every push has been built, in list order.
        for (PushFileRequestEvent event : pushRequestEvents) {
            Simulation.getInstance().postEvent(event);
        }
    }

    /**
     * Pushes the file straight to the listed edge server ids, skipping mobility prediction.
     */
    public void performDirectEdgeServerPrefetch(PrefetchRequestEvent prefetchRequestEvent) {
        CloudUnit cloud = (CloudUnit) cloudSolution.localHost;
        App app = cloudSolution.getApp(prefetchRequestEvent.getAppId());

        //Obtaining edge servers affected by the prefetch
        HashSet<EdgeServer> edgeServers = new HashSet<>();
        for (int esId : prefetchRequestEvent.getDestinationHostsIds()) {
            Host child = cloud.getChildUnit(esId);
            // Ids that are not children of this cloud are ignored.
            if (child != null) {
                EdgeServer es = (EdgeServer) child;

                if (app.isDeployedAtEdgeServer(esId)) {
                    edgeServers.add(es);
                }
            }
        }
        List<PushFileRequestEvent> pushRequestEvents = new ArrayList<>();

        File fileToPrefetch = prefetchRequestEvent.getFileToPrefetch();

        // Only kept servers get a slot, so unlike mobility mode the timestamps have no gaps: the
        // first push gets +1e-7, the second +2e-7, and so on.
        Iterator<EdgeServer> iterator = edgeServers.iterator();

        double internalProcessingDelay = 0.0000001;

        double prefetchTimestamp = prefetchRequestEvent.getPrefetchTimestamp();
        int i = 0;
        while (iterator.hasNext()) {
            ++i;
            double eventTimestamp = prefetchTimestamp + i * internalProcessingDelay;
            EdgeServer es = iterator.next();
            PushFileRequestEvent pushRequestEvent =
                    new PushFileRequestEvent(app.getAppId(),
                            null, cloud,
                            eventTimestamp,
                            fileToPrefetch, cloud, es, PushReason.APP_REQUEST);
            pushRequestEvents.add(pushRequestEvent);
        }

        for (PushFileRequestEvent event : pushRequestEvents) {
            Simulation.getInstance().postEvent(event);
        }
    }
}
