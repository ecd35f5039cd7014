package ru.torteza.hdw.dev.cpd;

import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.storage.io.Serializator;

/** фабрика CashDriver's для конкретных протоколов и моделей
 * <p>
 */
public interface ImplementationFactory extends DeviceFactory {

    /**
     * Found by CashInFactory through ServiceLoader under its description's type, and handed the
     * whole property table.
     */
    CashDriver create(Properties properties, Serializator serializer) throws CreatingException;
}
