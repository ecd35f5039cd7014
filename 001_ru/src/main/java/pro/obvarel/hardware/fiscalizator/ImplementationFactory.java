/*
 * Service provider that builds a fiscal device from properties. ObvarelFiscalizatorFactory finds
 * implementations through ServiceLoader and keys each by its device type.
 */
package pro.obvarel.hardware.fiscalizator;

import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;

@SuppressWarnings("WeakerAccess")
public interface ImplementationFactory extends DeviceFactory {
    FiscalizatorDevice create(Properties properties) throws FiscalizatorCreatingException;
}
