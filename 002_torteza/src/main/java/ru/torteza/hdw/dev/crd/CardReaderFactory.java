package ru.torteza.hdw.dev.crd;

import java.util.Set;
import java.util.TreeSet;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.crd.pcsc.Driver;
import ru.torteza.hdw.dev.crd.pcsc.Stub;
import ru.torteza.io.serial.SerialPort;

/**
 * Factory class for card reader devices driver creation
 *
 *
 */
public final class CardReaderFactory extends BaseFactory {

    /**
     * Class has not public constructor.
     */
    private CardReaderFactory() {
    }

    /**
     * Method creates card reader device driver
     *
     * @param type driver type
     * @param port serial port
     * @param options specific driver options
     * @param log logger
     * @return card reader driver
     * @throws CreatingException if creating device failed
     */
    public static CardReaderDriver createDriver(String type, SerialPort port, CardReaderOptions options, Logger log) throws CreatingException {
        // Options must be non-null; a null fails before any driver class is looked up.
        check(type, port, log);
        if (options == null) {
            throw new CreatingException("Options is not set");
        }
        // The "smartcardio" type ignores port and hands the driver the system PC/SC terminal list.
        if ("smartcardio".equals(type)) {
            try {
                TerminalFactory factory = TerminalFactory.getDefault();
                CardTerminals terminals = factory.terminals();
                // The driver is loaded by name at run time, so it only needs to be on the
                // classpath when used. A missing class becomes CreatingException.
                Class cl = Class.forName("ru.torteza.hardware.crd.smartcardio.driver.Driver");
                // The driver must declare exactly (CardTerminals, CardReaderOptions, Logger).
                CardReaderDriver cr = (CardReaderDriver) cl.getConstructor(CardTerminals.class,
                        CardReaderOptions.class, Logger.class).
                        newInstance(terminals, options, log);
                return cr;
            } catch (ClassNotFoundException ex) {
                throw new CreatingException(ex);
            } catch (Exception ex) {
                throw new CreatingException(ex);
            }
        } else {
            // The class name comes from the lower-cased type, e.g. type "ABC" loads
            // ru.torteza.hardware.crd.abc.driver.Driver.
            String pkg = "ru.torteza.hardware.crd." + type.toLowerCase() + ".driver.Driver";
            try {
                Class cl = Class.forName(pkg);
                // The driver must declare exactly (SerialPort, CardReaderOptions, Logger).
                CardReaderDriver cr = (CardReaderDriver) cl.getConstructor(SerialPort.class,
                        CardReaderOptions.class, Logger.class).
                        newInstance(port, options, log);
                return cr;
            } catch (ClassNotFoundException ex) {
                throw new CreatingException(ex);
            } catch (Exception ex) {
                throw new CreatingException(ex);
            }
        }
    }

    /**
     * Method creates card reader device driver
     *
     * @param type driver type
     * @param vendorId vendor id
     * @param productId product id
     * @param serialNo serial number
     * @param options specific driver options
     * @param log logger
     * @return card reader driver
     * @throws CreatingException if creating device failed
     */
    public static CardReaderDriver createHIDDriver(String type, int vendorId, int productId, String serialNo,
            CardReaderOptions options, Logger log) throws CreatingException {
        // No port check here, since HID drivers are built without a serial port.
        checkType(type);
        checkLogger(log);

        if (options == null) {
            throw new CreatingException("Options is not set");
        }
        String pkg = "ru.torteza.hardware.crd." + type.toLowerCase() + ".driver.Driver";
        try {
            Class cl = Class.forName(pkg);
            // getConstructor matches exact types, so the driver must declare Integer, not int; the
            // int arguments are autoboxed.
            CardReaderDriver cr = (CardReaderDriver) cl.getConstructor(Integer.class,
                    Integer.class, String.class,
                    CardReaderOptions.class, Logger.class).
                    newInstance(vendorId, productId, serialNo, options, log);
            return cr;
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Exception ex) {
            throw new CreatingException(ex);
        }

    }

    /**
     * Method creates card reader device driver based on Windows XFS technology
     *
     * @param logicalName Logical name of device in XFS Service Manager
     * @param options specific driver options
     * @param log logger
     * @return card reader driver
     * @throws CreatingException if creating device failed
     */
    public static CardReaderDriver createXfsDriver(String logicalName, CardReaderOptions options, Logger log) throws CreatingException {
        // No null checks here; logicalName, options and log reach the driver unchanged.
        try {
            Class cl = Class.forName("ru.torteza.hardware.crd.xfs.driver.Driver");
            return (CardReaderDriver) cl.getConstructor(String.class, CardReaderOptions.class, Logger.class)
                    .newInstance(logicalName, options, log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Exception ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Method returns list terminals detected in system
     *
     * @param cardAbsend if true, return list terminals with absend cards,
     * all terminals otherwise
     * @return list detected terminals in system
     */
    public static Set<String> getPcScReaderList(boolean cardAbsend) {
        TerminalFactory factory = TerminalFactory.getDefault();

        // With cardAbsend true, only terminals without a card are listed.
        CardTerminals.State s = cardAbsend ? CardTerminals.State.CARD_ABSENT : CardTerminals.State.ALL;
        Set<String> res = new TreeSet<String>();
        try {
            // A CardException while listing is swallowed. The caller gets the names collected so
            // far, possibly none, sorted by TreeSet.
            for (CardTerminal ct : factory.terminals().list(s)) {
                res.add(ct.getName());
            }
        } catch (CardException ex) {
        }
        return res;
    }

    public static CardReaderDriver createPcScDriver(String name, Logger log) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        checkLogger(log);
        TerminalFactory factory = TerminalFactory.getDefault();
        CardTerminal ct = factory.terminals().getTerminal(name);
        // An unknown terminal name yields a Stub rather than an error, so a driver is always
        // returned.
        if (ct != null) {
            return new Driver(ct, log);
        } else {
            return new Stub(log);
        }
    }
}
