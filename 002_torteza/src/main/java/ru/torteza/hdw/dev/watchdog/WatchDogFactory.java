package ru.torteza.hdw.dev.watchdog;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class WatchDogFactory extends BaseFactory {

    
    public static WatchDogDriver createDriver(String type, SerialPort port, Logger log) 
        throws CreatingException {

        check(type, port, log);
    
        // The driver class name comes from the lowercased type, e.g. "Abc" becomes
        // ru.torteza.hardware.wdt.abc.driver.Driver. It needs a public (String, SerialPort,
        // Logger) constructor.
        String pkg = "ru.torteza.hardware.wdt."+type.toLowerCase()+".driver.Driver";
        try {
            Class cl = Class.forName(pkg);
            WatchDogDriver cr = (WatchDogDriver) cl.getConstructor(String.class, SerialPort.class,
                    Logger.class).newInstance(type, port, log);
            return cr;
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

}
