/*
 * Plugs the PIN pad into the device framework. create builds the terminal handle with its own
 * storage directory, serial port and processing type. The other methods supply a fixed description
 * and descriptor, and a searcher for port discovery.
 */
package ru.torteza.pos.arcus2;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

/**
 * Фабрика по созданию нового объекта Банковского Терминала
 */
public class Factory extends AbstractImplementationFactory implements DeviceFactory {

    /**
     * The single shared description is returned by getDeviceDescription.
     */
    static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "arcus2", "Ingenico Arcus");

    /**
     * Создаёт POS
     *
     * @param workingDirectory рабочий каталог
     * @param posProperties    конфигурационные данные POS-терминала
     * @param businessDayConfig конфигурационные данные бизнес дня
     * @return дескриптор POS-терминала
     * @throws PosCreatingException
     */
    @Override
    public PosHandle create(File workingDirectory, Properties posProperties, BusinessDayConfig businessDayConfig) throws PosCreatingException {
        if (posProperties == null) {
            throw new IllegalArgumentException("Properties is null");
        }
        // Storage lives in an arcus2 subdirectory of the working directory and is prepared before
        // the terminal is created.
        File posDirectory = new File(workingDirectory, "arcus2");
        prepareStorage(posDirectory);
        // 19200 is passed to getSerialPort together with the properties. The processing.type
        // property text is handed to the terminal as is and may be null when the property is
        // absent.
        return new Arcus2Terminal2(posDirectory, getPosProperties(posProperties), getSerialPort(posProperties, 19200), posProperties.getProperty("processing.type"));
    }

    @Override
    public PosDescriptor getDescriptor() {
        return new PosDescriptor(true);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // Each call returns a new searcher instance.
        return new PinPadSearcher();
    }

    @Override
    public DeviceChecker createChecker(SerialPort serialPort) {
        // No checker is provided for a given port, so callers receive null.
        return null;
    }
}
