/*
 * Supplies fixed description, descriptor and default-option constants for this dispenser type, and
 * returns a CrtSearcher for probing ports. CardDispenser2 takes its descriptor from DESCRIPTOR
 * here.
 */
package ru.torteza.hardware.cvd.crt570;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cvd.AbstractCardDispenserFactory;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.CvdOptions;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.io.serial.SerialPort;

public class Factory implements AbstractCardDispenserFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("cvd", "crt570", "Creator 570");
    public static final CvdDescriptor DESCRIPTOR = new CvdDescriptor(5);
    /**
     * getDefaultOptions returns this one shared instance, so every caller receives the same
     * object.
     */
    public static final CvdOptions DEFAULT = new CvdOptions(120, 30, 30, false, false);

    @Override public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    /**
     * Each call returns a new searcher, which uses address 0 and two stop bits unless overridden.
     */
    @Override public Probe createSearchable() {
        return new CrtSearcher();
    }

    @Override public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

    @Override public DispenserHandle create(SerialPort port, CvdOptions options, Logger diagnostics) {
        return null;
    }

    @Override public CvdDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override public CvdOptions getDefaultOptions() {
        return DEFAULT;
    }
}
