/*
 * Static factories that each return a lambda implementing ICustomWorkloadGenerator. When the
 * system loader calls it, the lambda fills the workload with a scripted list of request events for
 * app 1. Most set an empty mobility list and a file universe, so none of them use the
 * mobilityEvents argument. The lambdas index the user equipment and file lists directly, so the
 * network and file pool must be large enough or a get call throws. userEquipmentUnderEdgeServer
 * picks the first UE whose base station belongs to a given edge server.
 */
package integrationtests.tests.sysloaders;

import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.entities.File;
import edu.evlabex.entities.IoTData;
import edu.evlabex.entities.IoTDataType;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.Location;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.workload.Workload;

import java.util.ArrayList;
import java.util.List;

import pelvevia.platerecognition.CameraData;

public class WorkloadGeneratorFactory {

    /**
     * The UE at index 1 pulls file 0 from the cloud at t = 60, 120 and 180.
     */
    public static ICustomWorkloadGenerator workloadHighPopularityDownlinkScenario() {
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            List<RequestEvent> events = new ArrayList<>();

            double requestTimestamp = 60;

            UserEquipment user1 = networkArchitecture.getUserEquipments().get(1);
            CloudUnit cloud = networkArchitecture.getCloudRoot();

            File file1 = files.get(0);

            // 3 requests of the same file at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                    user1, cloud, file1);
                events.add(requestEvent);
                // Each request is placed 60 after the previous one. The value left after the loop,
                // 240, is not used.
                requestTimestamp = requestTimestamp + 60;
            }

            // The events are stored under app id 1. An empty mobility list replaces whatever the
            // loader generated, so the UE never hands over.
            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(files);
        };
    }

    /**
     * The reverse direction: the cloud pulls data from the UE at index 1 at t = 60, 120 and 180.
     */
    public static ICustomWorkloadGenerator workloadHighPopularityUplinkScenario() {
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            List<RequestEvent> events = new ArrayList<>();

            double requestTimestamp = 60;

            UserEquipment user1 = networkArchitecture.getUserEquipments().get(1);
            CloudUnit cloud = networkArchitecture.getCloudRoot();

            // 3 data requests at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                // A new IoTData is created each round, so each request carries its own data
                // object, created at that request's timestamp.
                IoTData data = new IoTData(1200, user1, IoTDataType.SPEED, requestTimestamp);
                RequestEvent requestEvent = new PullDataRequestEvent(1, null, cloud, requestTimestamp,
                    cloud, user1, data);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(files);
        };
    }

    /**
     * File 0 is pulled at t = 60, 120 and 180. Files 1 to 8 are pulled once each at t = 240
     * through 660. The last file in the pool is then pulled at 720, 780 and 840. This needs at
     * least 9 files. With exactly 9, the last file is file 8, which also got the pull at 660 and
     * so ends with four pulls.
     */
    public static ICustomWorkloadGenerator workloadHighThenLowPopularityDownlink() {
        return (networkArchitecture, workload, mobilityEvents, generatedFiles) -> {
            List<RequestEvent> events = new ArrayList<>();

            double requestTimestamp = 60;

            UserEquipment user1 = networkArchitecture.getUserEquipments().get(1);
            CloudUnit cloud = networkArchitecture.getCloudRoot();

            File file1 = generatedFiles.get(0);

            // 3 requests of the same file at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                    user1, cloud, file1);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            // 8 different files at intervals of 1 minute
            for (int i = 1; i < 9; i++) {
                File filei = generatedFiles.get(i);
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                    user1, cloud, filei);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            // Last file will have 3 requests
            File lastFile = generatedFiles.get(generatedFiles.size() - 1);
            // The first of the three closing pulls, at t = 720 when the pool has at least 9 files.
            RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                user1, cloud, lastFile);
            events.add(requestEvent);
            requestTimestamp = requestTimestamp + 60;
            events.add(new PullFileRequestEvent(1, null, user1, requestTimestamp, user1, cloud, lastFile));
            requestTimestamp = requestTimestamp + 60;
            events.add(new PullFileRequestEvent(1, null, user1, requestTimestamp, user1, cloud, lastFile));

            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(generatedFiles);
        };
    }

    /**
     * 3 requests for the same file.
     *
     * @return Custom workload generator component to apply to the SystemLoader of the network.
     */
    public static ICustomWorkloadGenerator workloadHighPopularityDownlinkForControlMessagesScenario() {
        // Same schedule as workloadHighPopularityDownlinkScenario: the UE at index 1 pulls file 0
        // at t = 60, 120 and 180.
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            List<RequestEvent> events = new ArrayList<>();

            double requestTimestamp = 60;

            UserEquipment user1 = networkArchitecture.getUserEquipments().get(1);
            CloudUnit cloud = networkArchitecture.getCloudRoot();

            File file1 = files.get(0);

            // 3 requests of the same file at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                    user1, cloud, file1);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(files);
        };
    }

    /**
     * App 1 gets no requests. The file universe is also set to a new empty list rather than the
     * pool passed in.
     */
    public static ICustomWorkloadGenerator workloadEmpty() {
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            workload.setRequestEvents(1, new ArrayList<>());
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(new ArrayList<>());
        };
    }

    /**
     * 3 requests of the same file, and 3 requests of another file.
     *
     * @return Custom workload generator component to apply to the SystemLoader of the network.
     */
    public static ICustomWorkloadGenerator workloadForStorageAllocation() {
        // A UE under edge server 0 pulls file 0 at t = 60..180, then a UE under edge server 2 pulls
        // file 1 at t = 240..360. This needs at least 2 files and 3 edge servers.
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            List<RequestEvent> events = new ArrayList<>();

            double requestTimestamp = 60;

            // The helper throws NoSuchElementException if no UE is attached under edge server 0.
            UserEquipment user1 = userEquipmentUnderEdgeServer(networkArchitecture, 0);
            CloudUnit cloud = networkArchitecture.getCloudRoot();

            File file1 = files.get(0);

            // 3 requests of the same file at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user1, requestTimestamp,
                    user1, cloud, file1);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            // requestTimestamp continues from 240, so the second user's requests follow the first
            // user's without overlap.
            File file2 = files.get(1);
            UserEquipment user2 = userEquipmentUnderEdgeServer(networkArchitecture, 2);

            // 3 requests of the same file at intervals of 1 minute
            for (int i = 0; i < 3; i++) {
                RequestEvent requestEvent = new PullFileRequestEvent(1, null, user2, requestTimestamp,
                    user2, cloud, file2);
                events.add(requestEvent);
                requestTimestamp = requestTimestamp + 60;
            }

            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(files);
        };
    }

    /**
     * A Push Data Request is made by a UE to the edge server it is connected to.
     *
     * @return Custom workload generator component to apply to the SystemLoader of the network.
     */
    public static ICustomWorkloadGenerator workloadForAppNotDeployedAtServerScenario() {
        // Uses the UE at index 79, so the network needs at least 80 UEs. There is one push, at t =
        // 3600, and no mobility.
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            List<RequestEvent> events = new ArrayList<>();
            UserEquipment user = networkArchitecture.getUserEquipments().get(79);
            int requestTimestamp = 3600;

            IoTData myCameraDataToPush = new CameraData(1024, user, requestTimestamp, 800,
                600, 480, new Location(0, 0));
            // The UE's parent is its base station, and that unit's parent is the edge server. The
            // data is pushed straight to that edge server, not to the cloud.
            Host userEdgeServer = user.getParentUnit().getParentUnit();
            RequestEvent requestPushData = new PushDataRequestEvent(1, null, user, requestTimestamp, myCameraDataToPush,
                user, userEdgeServer, PushReason.NORMAL_TRAFFIC);
            events.add(requestPushData);
            workload.setRequestEvents(1, events);
            workload.setMobilityEvents(new ArrayList<>());
            workload.setFilesUniverse(files);
        };
    }

    /**
     * The cloud creates a prefetch event at t = 1000 for UE 1, with a prefetch timestamp of 23000.
     * UE 1 then pulls the same file at 23010, 10 after the prefetch timestamp. Mobility events and
     * the file universe are not set here.
     */
    public static ICustomWorkloadGenerator workloadForTestingMobilityAwarePrefetching() {
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            CloudUnit cloud = networkArchitecture.getCloudRoot();
            Host prefetchInitiatorHost = cloud;
            double eventTs = 1000;

            double prefetchTimestamp = 23000;

            List<RequestEvent> events = new ArrayList<>();
            // The file is created here rather than taken from the pool. Its name starts with the
            // app1 URL prefix, and 100 * 1024 * 1024 = 104,857,600 bytes.
            File fileToPrefetch = new File("www.app1.com/filePrefetch.txt", 100 * 1024 * 1024);
            int[] destinationUEs = {1};
            // false means the ids in destinationUEs are passed as UE ids, not edge server ids.
            boolean targetingEdgeServers = false;

            events.add(new PrefetchRequestEvent(1, null, cloud, prefetchInitiatorHost,
                eventTs, fileToPrefetch, destinationUEs, targetingEdgeServers, prefetchTimestamp));

            UserEquipment ue = networkArchitecture.getUserEquipments().get(1);
            int reqTimestamp = 23010;

            events.add(new PullFileRequestEvent(1, null, ue, reqTimestamp, ue, cloud, fileToPrefetch));
            workload.setRequestEvents(1, events);
        };
    }

    /**
     * Same prefetch timing as the mobility-aware case, but aimed directly at edge servers 0 and 1
     * with the flag set to true. No pull request follows.
     */
    public static ICustomWorkloadGenerator workloadForTestingDirectEdgeServerPrefetching() {
        return (networkArchitecture, workload, mobilityEvents, files) -> {
            CloudUnit cloud = networkArchitecture.getCloudRoot();
            Host prefetchInitiatorHost = cloud;
            double eventTs = 1000;

            double prefetchTimestamp = 23000;

            List<RequestEvent> events = new ArrayList<>();
            File fileToPrefetch = new File("www.app1.com/filePrefetch.txt", 100 * 1024 * 1024);
            int[] destinationESs = {0, 1};
            boolean targetingEdgeServers = true;

            events.add(new PrefetchRequestEvent(1, null, cloud, prefetchInitiatorHost,
                eventTs, fileToPrefetch, destinationESs, targetingEdgeServers, prefetchTimestamp));

            workload.setRequestEvents(1, events);
        };
    }

    /**
     * The first UE whose base station hangs from the edge server with the given id.
     */
    public static UserEquipment userEquipmentUnderEdgeServer(NetworkArchitecture networkArchitecture, int edgeServerId) {
        // The filter checks the grandparent of each UE, which is the base station's edge server.
        // findFirst follows list order, and get throws NoSuchElementException when no UE matches.
        return networkArchitecture.getUserEquipments().stream()
            .filter(ue -> ue.getParentUnit().getParentUnit().getId() == edgeServerId).findFirst().get();
    }
}
