/*
 * Probes serial ports for CIO-20 boards. probeDevice builds a fresh Cio20Board on the candidate
 * port and requires the name, lock-state and serial reads to succeed. It records the serial for
 * identify and closes the board on every path. A single parameter set, 19200 baud 8N1, is offered
 * at index 0.
 */
package ru.torteza.locker2.cio20.api;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class Cio20Searchable extends BaseProber {

    /**
     * Support of sens lock.
     */
    private final boolean sens;

    /**
     * Found port serial number.
     */
    private String serialNumber;


    public Cio20Searchable(boolean sens) {
        this.sens = sens;
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Cio20Board board = new Cio20Board(port, sens, log);
        board.init();
        try {
            board.open();
            board.getName();
            board.readLockStates();
            // Kept in a field, so identify returns the serial from the most recent successful
            // probe, or null before any.
            serialNumber = String.format("%d", board.getSerialNumber());
            // Success returns a null description, while any I/O failure becomes NotFoundException.
            return null;
        } catch (IOException ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            board.close();
        }
    }

    @Override
    public SerialParams[] getParams(int index) {
        if (index == 0) {
            return new SerialParams[]{new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None)};
        }
        // Every index other than 0 yields EMPTY_PARAMS.
        return EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 49;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 3);
    }

    @Override
    public String identify(SerialPort port) {
        return serialNumber;
    }
}
