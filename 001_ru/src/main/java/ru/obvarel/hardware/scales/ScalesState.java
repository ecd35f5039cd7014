/*
 * Device state tied to the code 71, which the scale drivers also pass to DeviceId and DeviceInfo.
 */
package ru.obvarel.hardware.scales;

import ru.ralriro.model.hardware.DeviceState;

public class ScalesState extends DeviceState {
    public ScalesState(int stateCode) {
        super(71,stateCode);
    }

    public ScalesState(int stateCode, int extendedStateCode) {
        super(71, stateCode, extendedStateCode);
    }

}
