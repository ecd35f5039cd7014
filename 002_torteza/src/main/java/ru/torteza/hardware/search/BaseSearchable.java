/*
 * Base for serial device probes. It fills both the Searchable role and its SerialSearchable role
 * by returning itself, and it has no USB probe. Subclasses put the actual probe in _search, which
 * search calls only for a non-null port. Helpers let a subclass limit probing by port naming,
 * check whether a driver class loads, and build a DeviceDescription from a classpath resource.
 */
package ru.torteza.hardware.search;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

public abstract class BaseSearchable extends SimpleSerialSearchable implements SerialSearchable {

    /**
     * Bit flags for the mask of canSearch(port, mask), combined with |; for example 1|4 = 5 allows
     * classic serial and ACM ports but not USB adapters.
     */
    protected static final int CAN_SEARCH_ON_SERIAL = 1;
    protected static final int CAN_SEARCH_ON_USB2COM = 2;
    protected static final int CAN_SEARCH_ON_ACM = 4;

    protected static final SerialParams[] NO_SERIAL_PARAMS = new SerialParams[0];
    /**
     * Shared by subclasses for their probe logging.
     */
    protected Logger log = Logger.getLogger("silent");

    /**
     * A null port becomes NotFoundException, so callers treat it as "not found" like any failed
     * probe.
     */
    @Override
    public final DeviceDescription search(SerialPort port) throws NotFoundException {
        if (port != null) {
            return _search(port);
        }
        throw new NotFoundException("Bad params");
    }

    protected abstract DeviceDescription _search(SerialPort port) throws NotFoundException;

    /**
     * The default allows every port; subclasses can narrow it with the mask overload.
     */
    @Override
    public boolean canSearch(SerialPort port) {
        return true;
    }
    
    /**
     * A null port or name gives false, and COM names pass whatever the mask. Linux names are
     * grouped by prefix and allowed only if their bit is set, and names in no group are allowed.
     * Example: mask 1 with /dev/ttyUSB0 gives 1 & 2 = 0, so false; /dev/ttyS0 gives true.
     */
    protected boolean canSearch(SerialPort port,int mask) {
        if(port==null || port.getName()==null) return false;
        String name=port.getName();

        //Windows
        if(name.startsWith("COM")) return true;
        boolean res=true;        
        //LINUX usb2com
        if (name.startsWith("/dev/ttyUSB") || name.startsWith("/dev/serial/by-id/")
                || name.startsWith("/dev/serial/by-path/")) {
            res = res & ((mask & CAN_SEARCH_ON_USB2COM) != 0);
        } else if (name.startsWith("/dev/ttyACM")) {
            res = res & ((mask & CAN_SEARCH_ON_ACM) != 0);
        } else if (name.startsWith("/dev/ttyS") || name.startsWith("/dev/ttyD")
                || name.startsWith("/dev/ttyF")) {
            res = res & ((mask & CAN_SEARCH_ON_SERIAL) != 0);
        }
        return res;
    }

    /**
     * True when the driver class can be loaded, e.g. cat "a", dtype "b" gives
     * ru.torteza.hardware.a.b.driver.Driver.
     */
    protected boolean isDriverExist(String cat, String dtype) {
        try {
            Class.forName("ru.torteza.hardware." + cat + "." + dtype + ".driver.Driver");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Reads the "name" and "description" keys from the resource
     * /ru/torteza/hardware/<cat>/<dtype>/desc, and a missing key yields a null field. If the
     * resource is absent or fails to load, the name falls back to the upper-cased type and the
     * description to "", e.g. dtype "abc" gives "ABC". The stream is closed in finally either way.
     */
    protected DeviceDescription createDescriptor(String cat, String dtype) {
        InputStream is = null;
        try {
            is = BaseSearchable.class.getResourceAsStream("/ru/torteza/hardware/" + cat + "/" + dtype + "/desc");
            if (is != null) {
                Properties prop = new Properties();
                prop.load(is);
                return new DeviceDescription(cat, dtype, prop.getProperty("name"), prop.getProperty("description"));
            }
        } catch (IOException ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return new DeviceDescription(cat, dtype, dtype.toUpperCase(Locale.ENGLISH), "");        
    }
    @Override
    public SerialSearchable getSerialSearchable() {
        return this;
    }

    
}
