package workload.mobility;

import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.UserEquipment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records which UEs sit under each base station, keeping the order in which they were added.
 */
public class UserEquipmentsPerBsScoreboard {

    private final Map<BaseStation, List<UserEquipment>> uesPerBs = new LinkedHashMap<>();

    public void associateUserEquipment(BaseStation bs, UserEquipment ue) {
        // A UE added twice is listed twice; nothing removes an association.
        uesPerBs.computeIfAbsent(bs, key -> new ArrayList<>()).add(ue);
    }

    public List<BaseStation> getBaseStationsWithUserEquipments() {
        // A new list, in the order base stations were first associated.
        return new ArrayList<>(uesPerBs.keySet());
    }

    public List<UserEquipment> getUEsAssociatedWithBaseStation(BaseStation bs) {
        // Null for a base station with no UEs. Otherwise this is the live list, so changes to it
        // show here.
        return uesPerBs.get(bs);
    }
}
