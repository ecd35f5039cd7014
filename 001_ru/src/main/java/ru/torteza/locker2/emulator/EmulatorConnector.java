/*
 * Connector for the emulated backend; init needs no setup.
 */
package ru.torteza.locker2.emulator;

import ru.torteza.locker2.impl.vc.Connector;

class EmulatorConnector implements Connector {
    @Override
    public void init() {
        //do nothing
    }
}
