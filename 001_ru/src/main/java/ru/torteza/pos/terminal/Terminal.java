/*
 * Contract a driver uses to reach a payment terminal: init before use, query state and device
 * info, execute cashless operations, and shut down. Failures surface as TerminalApiException.
 */
package ru.torteza.pos.terminal;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosTerminal;

public interface Terminal {
    void init() throws TerminalApiException;

    DeviceState getState() throws TerminalApiException;

    DeviceInfo.DeviceInfoBuilder getDeviceInfo() throws TerminalApiException;

    void execute(CashlessOperation operation) throws TerminalApiException;

    void shutdown();

    /**
     * May return null; TerminalDriver then registers no listener, and getTerminal returns null.
     */
    ResultSource getResultSource();

    interface ResultSource {

        PosTerminal.TerminalResult getResult();

        public abstract void addResultListener(PosTerminal.ResultCallback callback);
    }
}
