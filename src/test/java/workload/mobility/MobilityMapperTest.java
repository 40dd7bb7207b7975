package workload.mobility;

import bonnmotion.models.RandomWaypoint;

import edu.evlabex.network.devices.LocationFix;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class MobilityMapperTest {

    /* The random waypoints of IntegratingBonnMotion's map become one trace per node, with fixes in time order inside the
    map, from the start to the end of the trajectory.
    */
    @Test
    void mapsRandomWaypointsToOneTimeOrderedTracePerNode() {
        // Ten nodes in a 10 by 10 area for 300 s, with seed 123456, speeds in [0, 2] and pauses up
        // to 60 s. The fixed seed makes every run identical.
        RandomWaypoint rwp = new RandomWaypoint(10, 10.0, 10.0, 0.0, 300.0, 0.0, 123456, 0.0, 2.0, 60.0, 2);
        List<MobilityTrace> traces = new MobilityMapper(rwp).transformToTraces();
        Assertions.assertEquals(10, traces.size());
        for (int ue = 0; ue < traces.size(); ue++) {
            Assertions.assertEquals(ue, traces.get(ue).getUserEquipmentId());
            List<LocationFix> fixes = traces.get(ue).getLocationFixes();
            Assertions.assertEquals(0.0, fixes.get(0).getTimestamp());
            Assertions.assertEquals(300.0, fixes.get(fixes.size() - 1).getTimestamp());
            double previousTime = 0.0;
            for (LocationFix fix : fixes) {
                Assertions.assertTrue(fix.getTimestamp() >= previousTime);
                // The area bounds of 10.0 serve as the allowed latitude and longitude range.
                Assertions.assertTrue(fix.getLatitude() >= 0 && fix.getLatitude() <= 10.0);
                Assertions.assertTrue(fix.getLongitude() >= 0 && fix.getLongitude() <= 10.0);
                previousTime = fix.getTimestamp();
            }
        }
    }
}
