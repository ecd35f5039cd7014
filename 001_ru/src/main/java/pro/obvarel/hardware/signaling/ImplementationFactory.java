/*
 * Plugin contract: each implementation builds a SignallerProvider from Properties and is found
 * through ServiceLoader by ObvarelSignallerFactory.
 */
package pro.obvarel.hardware.signaling;

import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;

public interface ImplementationFactory extends DeviceFactory {
    SignallerProvider create(Properties properties) throws SignallerCreatingException;
}
