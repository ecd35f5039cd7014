/*
 * Builds an emulated locker registered under the type "emulator". It pairs a single no-op
 * connector with a property-driven number of emulated controllers, each limited to 20 cells. These
 * are wrapped in a VirtualLockerDriver with an empty remapping. A non-numeric count property is
 * rethrown as LockerCreatingException.
 */
package ru.torteza.locker2.emulator;

import java.util.Properties;
import java.util.TreeMap;

import ru.torteza.locker2.ImplementationFactory;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.Remapping;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

public class Factory implements ImplementationFactory {
    @Override
    public String getType() {
        return "emulator";
    }

    @Override
    public Locker create(Properties properties) throws LockerCreatingException {
        try {
            Connector[] connectors=new Connector[]{new EmulatorConnector()};

            // Defaults to one controller when "count" is absent; a count of 3 creates controllers
            // with ids 0, 1 and 2.
            int count = Integer.parseInt(properties.getProperty("count", "1"));
            VirtualController[] controllers = new VirtualController[count];
            for (int i = 0; i < controllers.length; i++) {
                // The array index doubles as the controller id, and the cell limit uses the same
                // value 20 that is passed to the driver below.
                controllers[i] = new EmulatorController(i, 20);
            }
            VirtualControllerSet controllerSet = new VirtualControllerSet(connectors, controllers);

            return new VirtualLockerDriver(20, controllerSet, new Remapping(new TreeMap<>()), false);
        } catch (NumberFormatException ex) {
            throw new LockerCreatingException(ex);
        }
    }
}
