/*
 * Orders device ids by class, then number, then type string: class 3 number 1 comes before class 3
 * number 2, and both come before class 4. It is serializable, so serializable sorted collections
 * can hold it.
 */
package ru.torteza.hdw;

import ru.ralriro.model.hardware.DeviceId;
import java.io.Serializable;
import java.util.Comparator;

public class DeviceIdComparator implements Comparator<DeviceId>, Serializable{

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(DeviceId o1, DeviceId o2) {
        if (o1.getDeviceClass() != o2.getDeviceClass()){
            return o1.getDeviceClass() - o2.getDeviceClass();
        }
        else if (o1.getNumber() != o2.getNumber()){
            return o1.getNumber() - o2.getNumber();
        }
        else {
            return o1.getType().compareTo(o2.getType());
        }
    }

}
