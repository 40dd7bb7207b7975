/*
 * Turns per-UE movement traces into simulation events. It generates one trace per user equipment
 * and maps each location fix to the base station covering it within bsRange. Each UE's first fix
 * becomes an initial enter event. Each later change of covering station becomes a handover event.
 * createMobility must be called before either getter, which return null until then. With mobility
 * disabled, only the initial events are produced.
 */
package workload.mobility;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.utils.HierarchyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MobilityGenerator {

    private final List<List<BaseStation>> baseStations;
    private final List<UserEquipment> userEquipments;
    private final MobilityTraceGenerator mobilityTraceGenerator;
    /**
     * Used as the coverage radius when matching a location to a base station.
     */
    private final double bsRange;
    private final boolean mobilityEnabled;
    private List<HandoverEvent> mobilityEvents;
    private List<HandoverEvent> initialEnterEvents;

    public MobilityGenerator(List<UserEquipment> userEquipments, List<List<BaseStation>> baseStations,
                             MobilityParameters mobilityParameters) {
        this.bsRange = mobilityParameters.getBsRange();
        this.userEquipments = userEquipments;
        this.baseStations = baseStations;
        double mapWidth = mobilityParameters.getMapWidth();
        double mapHeight = mobilityParameters.getMapHeight();
        double timeLength = mobilityParameters.getTrajectoryTime();
        double minSpeed = mobilityParameters.getMinSpeed();
        double maxSpeed = mobilityParameters.getMaxSpeed();
        double maxPause = mobilityParameters.getMaxPause();
        mobilityEnabled = mobilityParameters.isMobilityEnabled();
        // The generator is sized to the UE count, and each trace's user equipment id is later used
        // as an index into userEquipments.
        mobilityTraceGenerator = new MobilityTraceGenerator(userEquipments.size(), mapWidth, mapHeight,
                timeLength, minSpeed, maxSpeed, maxPause);
    }

    public void createMobility() {
        initialEnterEvents = new ArrayList<>();
        List<HandoverEvent> mobilityEvents = new ArrayList<>();
        List<MobilityTrace> mobilityTraces = mobilityTraceGenerator.generateMobilityTraces();
        List<BaseStation> flatBaseStations = new ArrayList<>();
        // The nested per-level lists are flattened, so a location is matched against every base
        // station at once.
        baseStations.forEach(flatBaseStations::addAll);
        for (MobilityTrace trace : mobilityTraces) {
            UserEquipment userEquipment = userEquipments.get(trace.getUserEquipmentId());
            Iterator<LocationFix> iterator = trace.getLocationFixes().iterator();
            // Each trace needs at least one fix, or next() throws NoSuchElementException; the
            // first fix is the starting point.
            LocationFix initialLocation = iterator.next();
            if (initialLocation == null) {
                // A null first fix skips the whole trace, so that UE gets neither an initial event
                // nor any handovers.
                continue;
            }
            BaseStation currentBS = HierarchyUtils.getBaseStationForLocation(initialLocation, flatBaseStations, bsRange);
            // The source is null because the UE is entering the system rather than leaving a
            // station.
            HandoverEvent event = createHandoverEvent(initialLocation, null, currentBS, userEquipment);
            initialEnterEvents.add(event);

            if (mobilityEnabled) {
                while (iterator.hasNext()) {
                    LocationFix location = iterator.next();
                    // Create a handover event when the UE moves to another base station
                    BaseStation nextBS = HierarchyUtils.getBaseStationForLocation(location, flatBaseStations, bsRange);
                    // Stations are compared by reference, and only changes produce events. For
                    // example, fixes covered by A, A, B, B, A give handovers A→B and B→A.
                    if (nextBS != currentBS) {
                        HandoverEvent handoverEvent = createHandoverEvent(location, currentBS, nextBS, userEquipment);
                        mobilityEvents.add(handoverEvent);
                        currentBS = nextBS;
                    }
                }
            }
            // Sorting after each trace keeps the combined list ordered by timestamp across all UEs
            // once the loop ends.
            mobilityEvents.sort((o1, o2) -> Double.compare(o1.getTimestamp(), o2.getTimestamp()));
        }

        // Stays an empty list when mobility is disabled.
        this.mobilityEvents = mobilityEvents;
    }

    private HandoverEvent createHandoverEvent(LocationFix location, BaseStation sourceBS, BaseStation targetBS, UserEquipment userEquipment) {
        double timestamp = location.getTimestamp();
        // The event time is the fix's timestamp, and the fix itself is attached to the event.
        return new HandoverEvent(null, userEquipment, timestamp, sourceBS, targetBS,
                userEquipment, null, null, location);
    }

    public List<HandoverEvent> getMobilityEvents() {
        return mobilityEvents;
    }

    public List<HandoverEvent> getInitialEnterEvents() {
        return initialEnterEvents;
    }
}
