/*
 * Extends CcTalkDevice with a map of Hopper objects keyed by id, filled as ids are first
 * requested; every hopper shares this device's connection and logger.
 */
package ru.torteza.hdw.proto.cctalk.hopper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.cctalk.CcTalkDevice;
import ru.torteza.io.serial.SerialPort;

/**
 * Class to configure and operate hoppers.
 */
public class HopperManager extends CcTalkDevice {

    private Map<Integer, Hopper> hoppers;

    public HopperManager(final SerialPort port, final Logger logger) {
        // Default device address is 3.
        this(port, 3, logger);
    }

    public HopperManager(final SerialPort port, final int address, final Logger logger) {
        super(port, address, logger);

        // exchange sets the port timeout again before each write, so this value lasts only until
        // the first exchange.
        port.setTimeout(2000);

        hoppers = new HashMap<>();
    }

    /**
     * Returns the same instance for repeated ids; an id outside 3..9 throws in the Hopper
     * constructor before anything is stored.
     */
    public Hopper getHopper(final int hopperId) {
        Hopper hopper = hoppers.get(hopperId);
        if (hopper == null) {
            hopper = new Hopper(connection, hopperId, logger);
            hoppers.put(hopperId, hopper);
        }
        return hopper;
    }
}
