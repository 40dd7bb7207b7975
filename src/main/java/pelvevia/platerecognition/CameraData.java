/*
 * Carries one image taken by a UE's camera as IoT data. Size, source UE and timestamp go to
 * IoTData, and the image's width, height, quality and camera location are kept here.
 */
package pelvevia.platerecognition;

import edu.evlabex.entities.IoTData;
import edu.evlabex.entities.IoTDataType;
import edu.evlabex.network.devices.Location;
import edu.evlabex.network.devices.UserEquipment;

/**
 * An image taken by a UE's camera: its resolution, quality and where the camera stands.
 */
public class CameraData extends IoTData {

    private final int width;
    private final int height;
    private final int quality;
    private final Location cameraLocation;

    public CameraData(long size, UserEquipment dataSourceUE, double timestamp, int width, int height, int quality,
                      Location cameraLocation) {
        // The data type is always IMAGE; callers cannot choose it.
        super(size, dataSourceUE, IoTDataType.IMAGE, timestamp);
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.cameraLocation = cameraLocation;
    }
}
