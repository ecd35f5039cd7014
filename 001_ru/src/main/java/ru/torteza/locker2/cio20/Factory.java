/*
 * Builds a CIO-20 locker from configuration properties. For each configured controller it opens a
 * serial port at 19200 baud and makes one Cio20Board, shared by a Cio20Connector and a
 * Cio20Controller with the configured id. Both arrays go to a VirtualLockerDriver along with the
 * configured remapping. isSensEdition picks the board's command words, and FactorySens overrides
 * it.
 */
package ru.torteza.locker2.cio20;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.SerialParams;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.cio20.api.Cio20Board;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

/**
 * CIO-20 implementation.
 */
public class Factory extends AbstractImplementationFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Factory.class);

    @Override
    public String getType() {
        return "cio20";
    }

    @Override
    public Locker create(Properties config) throws LockerCreatingException {
        try {
            int count = readCount(config);
            // ids is indexed from 0 to count - 1, so it needs at least count entries.
            int[] ids = readIds(config);
            Connector[] connectors = new Connector[count];
            VirtualController[] controllers = new VirtualController[count];
            for (int i = 0; i < count; i++) {
                Cio20Board board = new Cio20Board(createSerialPortAt(config, i, new SerialParams(19200)), isSensEdition(), LOG);
                connectors[i] = new Cio20Connector(board, ids[i]);
                controllers[i] = new Cio20Controller(board, ids[i]);
            }
            return new VirtualLockerDriver(20, new VirtualControllerSet(connectors, controllers),readRemapping(config), false);
        } catch (NumberFormatException ex) {
            throw new LockerCreatingException(ex);
        }
    }


    protected boolean isSensEdition() {
        return false;
    }
}
