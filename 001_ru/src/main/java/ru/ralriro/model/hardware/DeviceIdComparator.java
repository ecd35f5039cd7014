/*
 * Orders DeviceId values by device class, then number, then type, the same fields that equals
 * compares.
 */
package ru.ralriro.model.hardware;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceIdComparator implements Serializable, Comparator<DeviceId> {
   private static final long serialVersionUID = 1L;
    
    @Override
    public int compare(DeviceId o1, DeviceId o2) {
        if (o1.getDeviceClass() != o2.getDeviceClass()) {
            return o1.getDeviceClass() - o2.getDeviceClass();
        }
        if (o1.getNumber() != o2.getNumber()) {
            return o1.getNumber() - o2.getNumber();
        }
        // Both types must be non-null, or compareTo throws NullPointerException.
        return o1.getType().compareTo(o2.getType());
    }
}
