/*
 * Extends PrintModule with a device lifecycle: open, init returning DeviceInfo, close, and a state
 * query returning DeviceState.
 */
package ru.torteza.hdw.dev.printer;

import java.io.IOException;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.handling.DeviceInfo;

public interface Printer extends PrintModule {

    void open()
            throws IOException;

    DeviceInfo init()
            throws IOException;

    void close();

    DeviceState requestState()
            throws PrintException, IOException;

}
