/*
 * Device state built with the same fixed first argument, 73, that AbstractFiscalizatorDriver
 * passes to DeviceId.
 */
package pro.obvarel.hardware.fiscalizator;

import ru.ralriro.model.hardware.DeviceState;

public class FiscalizatorState extends DeviceState {

    public FiscalizatorState(int state) {
        super(73, state);
    }

    public FiscalizatorState(int state, int substate) {
        super(73, state, substate);
    }

}
