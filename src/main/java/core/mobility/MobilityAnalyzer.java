package core.mobility;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.RelayingHost;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per UE, the edge servers it moved to by time of day, and predicts its edge server from
 * them.
 */
public class MobilityAnalyzer {

    private final Map<Integer, List<SpatioTemporalRecord>> mobility = new HashMap<>();
    /**
     * The predictor is built on this same map, which only addRecord fills.
     */
    private final MobilityPredictor mobilityPredictor = new MobilityPredictor(mobility);

    public void onReportedMovement(Host localHost, HandoverEvent handoverEvent) {
        LocationFix fix = handoverEvent.getLocationFix();
        // The edge server is the target base station's parent unit. localHost is not used, and
        // time and place come from the UE's location fix, not from the event.
        addRecord(handoverEvent.getMovingUE().getId(), handoverEvent.getTargetBS().getParentUnit().getId(),
                fix.getLatitude(), fix.getLongitude(), fix.getTimestamp());
    }

    /**
     * The source base station is not needed: the record keeps where the UE went. Its location is
     * that of the target base station.
     */
    public void registerMobilityChange(CloudUnit cloud, int ueId, int sourceBSId, int targetBSId, double timestamp) {
        for (Host edgeServer : cloud.getChildrenUnits()) {
            // Every child of the cloud is cast to RelayingHost. getChildUnit gives null when the
            // base station is not under that edge server.
            BaseStation targetBS = (BaseStation) ((RelayingHost) edgeServer).getChildUnit(targetBSId);
            if (targetBS != null) {
                addRecord(ueId, edgeServer.getId(), targetBS.getLocation().getLatitude(),
                        targetBS.getLocation().getLongitude(), timestamp);
                // Only the first edge server holding the base station gets a record. If none holds
                // it, nothing is recorded.
                return;
            }
        }
    }

    public int predictMobilityForUserEquipment(int ueId, double timestamp) {
        return mobilityPredictor.predictMobilityForUserEquipment(ueId, timestamp);
    }

    /**
     * Records are stamped with the time of day and kept sorted by it, as the predictor requires.
     */
    private void addRecord(int ueId, int edgeServerId, double latitude, double longitude, double timestamp) {
        List<SpatioTemporalRecord> records = mobility.computeIfAbsent(ueId, k -> new ArrayList<>());
        // A day is 86400 seconds, so a fix at 90000 s is kept as 3600 s.
        records.add(new SpatioTemporalRecord(ueId, edgeServerId, new LocationFix(latitude, longitude, timestamp % 86400)));
        // List.sort is stable, so fixes with the same time of day keep their arrival order.
        records.sort(Comparator.comparingDouble(record -> record.getLocationFix().getTimestamp()));
    }
}
