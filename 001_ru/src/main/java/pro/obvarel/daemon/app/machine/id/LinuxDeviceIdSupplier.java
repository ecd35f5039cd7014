/*
 * Supplies a device token on Linux from the stored UUID plus CPU name, GPU name, motherboard name
 * and serial, and disk serial. It is computed on the first get and cached under the instance lock.
 */
package pro.obvarel.daemon.app.machine.id;

import pro.obvarel.platform.equipment.ObvarelEquipment;

/**
 * Device ID.
 */
public class LinuxDeviceIdSupplier extends AbstractDeviceIdSupplier {

    private String cachedId;

    public synchronized String getDeviceId() {
        String id = cachedId;
        if (id == null) {
            id = computeId();
            cachedId = id;
        }
        return id;
    }

    private String computeId() {
        // The token order is fixed; reordering these arguments changes the resulting id.
        return buildToken(
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.CPU_NAME),
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.GPU_NAME),
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.MOTHERBOARD_NAME),
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.MOTHERBOARD_SERIAL),
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.DISK_DRIVE_SERIAL)
        );
    }


    @Override
    public String get() {
        return getDeviceId();
    }
}
