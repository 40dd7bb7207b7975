package edu.evlabex.entities;

import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;

/**
 * A reading produced by a UE; its URI is the UE's place in the hierarchy plus the data type.
 */
public class IoTData extends Data {

    private final UserEquipment dataSourceUE;
    private final IoTDataType dataType;

    public IoTData(long size, UserEquipment dataSourceUE, IoTDataType dataType, double timestamp) {
        // Readings are never cachable.
        super(size, timestamp, false);
        this.dataSourceUE = dataSourceUE;
        this.dataType = dataType;
        // The source UE must be attached to a base station that has a parent, or the URI cannot be
        // built.
        updateURI();
    }

    public UserEquipment getDataSourceUE() {
        return dataSourceUE;
    }

    /**
     * Rebuilds the URI from the UE's current base station and edge server, e.g.
     * "Cloud/ES0/BS9/UE1/speed". No timestamp goes in, so all readings of one type from one UE
     * share a URI. The UE must be attached to a base station.
     */
    public void updateURI() {
        Host baseStation = dataSourceUE.getParentUnit();
        // The ids are inserted with %s, and the data type by its toString.
        this.URI = String.format("Cloud/ES%s/BS%s/UE%s/%s", baseStation.getParentUnit().getId(),
                baseStation.getId(), dataSourceUE.getId(), dataType);
    }
}
