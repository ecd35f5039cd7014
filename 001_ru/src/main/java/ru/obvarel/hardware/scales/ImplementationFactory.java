/*
 * Service interface through which ScalesDriverLoader builds a weighing device from configuration
 * properties.
 */
package ru.obvarel.hardware.scales;

import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;

public interface ImplementationFactory extends DeviceFactory {

	WeighingDevice create(Properties properties) throws ScalesCreatingException;

}
