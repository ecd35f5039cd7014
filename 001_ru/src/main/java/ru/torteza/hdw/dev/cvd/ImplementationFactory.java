/*
 * Service interface found by DispenserFactory through ServiceLoader. Each implementation builds a
 * DispenserHandle from a full DispenserConfiguration.
 */
package ru.torteza.hdw.dev.cvd;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;

public interface ImplementationFactory extends DeviceFactory {
    DispenserHandle create(DispenserConfiguration configuration) throws CreatingException;
}
