/*
 * Creates webcam drivers by reflection from a driver type, and looks up a type's feature mask as a
 * Descriptor. The constructor is private, so only the static methods are used.
 */
package ru.torteza.hdw.dev.webcam;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class WebcamFactory extends BaseFactory {

    private WebcamFactory() {
    }

    
    public static WebcamDriver createDriver(String type, SerialPort port, WcmOptions options,
            Logger log) throws CreatingException {

        checkType(type);
        checkLogger(log);

        // E.g. type "Abc" maps to ru.torteza.hardware.wcm.abc.driver.Driver, which needs a
        // public (String, SerialPort, WcmOptions, Logger) constructor.
        String pkg = "ru.torteza.hardware.wcm."+type.toLowerCase()+".driver.Driver";
        try {
            Class cl = Class.forName(pkg);
            // If the loaded class does not implement WebcamDriver, the cast throws
            // ClassCastException, which the Throwable handler below also wraps.
            WebcamDriver cr = (WebcamDriver) cl.getConstructor(String.class, SerialPort.class, 
                    WcmOptions.class, Logger.class).
                    newInstance(type, port, options, log);
            return cr;
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    public static Descriptor createDescriptor(String type) throws CreatingException {
        return new Descriptor(getFeaturesQuetly("wcm", type));
    }
}
