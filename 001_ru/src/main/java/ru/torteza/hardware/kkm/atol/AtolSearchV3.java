/*
 * Runs the same probe as AtolSearch, but over an AsyncChannel, and maps model code 76 to the
 * "kzch3" description instead of "kzch". Unrecognised models give null.
 */
package ru.torteza.hardware.kkm.atol;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.proto.atol.AsyncChannel;
import ru.torteza.hdw.proto.atol.Connector;
import ru.torteza.hdw.proto.atol.KkmInfo;
import ru.torteza.io.serial.SerialPort;

public class AtolSearchV3 extends AtolSearch {

    @Override
    protected Connector createProtocol(SerialPort device, Logger log) {
        return new AsyncChannel(device, log);
    }

    @Override
    protected DeviceDescription matchDescription(KkmInfo info) {
        if (info.getModel() == 76)
            return loadDescription("kkm", "kzch3");
        return null;
    }
}
