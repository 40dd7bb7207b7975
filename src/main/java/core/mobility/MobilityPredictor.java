package core.mobility;

import java.util.List;
import java.util.Map;

/**
 * This is a mobility predictor based on past behavior. It is independent of the day of the week or other
 * parameters, just taking into account the time of the day.
 */
class MobilityPredictor {

    private final Map<Integer, List<SpatioTemporalRecord>> mobility;

    public MobilityPredictor(Map<Integer, List<SpatioTemporalRecord>> mobility) {
        this.mobility = mobility;
    }

    public int predictMobilityForUserEquipment(int ueId, double timestamp) {
        List<SpatioTemporalRecord> spatioTemporalRecords = mobility.get(ueId);
        if (spatioTemporalRecords == null) {
            return -1;
        }
        // Folds any absolute time onto one day (86400 seconds), so 90000 maps to 3600; records
        // must be sorted by time-of-day ascending for the scan below.
        double adjustedTimestamp = timestamp % 86400;
        // Times before the first record fall back to the first record; an empty list throws here.
        SpatioTemporalRecord target = spatioTemporalRecords.get(0);

        for (SpatioTemporalRecord record : spatioTemporalRecords) {
            // Stops at the first record later than the adjusted time, keeping the last one at or
            // before it.
            if (!(record.getLocationFix().getTimestamp() <= adjustedTimestamp)) {
                break;
            }
            target = record;
        }
        return target.getEdgeServerId();
    }

}
