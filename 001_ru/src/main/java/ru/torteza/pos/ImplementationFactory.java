/*
 * Service interface that PosFactory loads to build a POS driver from properties, a data directory
 * and business-day settings.
 */
package ru.torteza.pos;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;

/**
 * Фабрика для создания экземпляров платежных терминалов.
 */
public interface ImplementationFactory extends DeviceFactory {

    PosHandle create(File dataDir, Properties properties, BusinessDayConfig businessDayConfig) throws PosCreatingException;

    PosDescriptor getDescriptor();
}
