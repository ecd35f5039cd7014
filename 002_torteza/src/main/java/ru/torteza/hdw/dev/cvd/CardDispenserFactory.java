/*
 * Builds card dispenser drivers by model name through reflection, and produces per-model default
 * options and descriptors from the model's parameter properties. The quiet variants catch
 * CreatingException and return fixed default objects, so callers that cannot stop on an unknown
 * model still get usable values.
 */
package ru.torteza.hdw.dev.cvd;

import java.util.Properties;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class CardDispenserFactory extends BaseFactory {

    /**
     * Помешаем на инстанцирование.
     */
    private CardDispenserFactory() {
    }

    /**
     * Options are checked right after the base check, so a null options argument fails with
     * NullPointerException before any class lookup.
     */
    public static CardDispenserDriver createDriver(String type, SerialPort port, CvdOptions options, Logger log) throws CreatingException {
        check(type, port, log);
        if (options == null) {
            throw new NullPointerException("Options is not set");
        }
        // The driver class name comes from the lowercased model: type "ABC" gives
        // ru.torteza.hardware.cvd.abc.driver.Driver.
        String pkg = "ru.torteza.hardware.cvd." + type.toLowerCase() + ".driver.Driver";
        try {
            // Any failure here is wrapped in CreatingException: a missing class, a class without
            // the (SerialPort, String, CvdOptions, Logger) constructor, or a class that is not a
            // CardDispenserDriver.
            Class cl = Class.forName(pkg);
            CardDispenserDriver cr = (CardDispenserDriver) cl.getConstructor(SerialPort.class, String.class, CvdOptions.class, Logger.class).newInstance(port, type, options, log);
            return cr;
        } catch (Exception ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Возвращает настройки по умосчанию для выбранной модели
     *
     * @param type модель
     * @return настройки по умолчанию
     */
    public static CvdOptions createDefaultOptions(String type) throws CreatingException {
        Properties prop = getParamProperties("cvd", type);
        int mc = getIntParam(prop, "capacity.main");
        int rc = getIntParam(prop, "capacity.reject");
        int to = getIntParam(prop, "timeout");
        // The properties supply only the capacities and the timeout, so both barcode flags are
        // always false in per-model defaults.
        return new CvdOptions(mc, rc, to, false, false);
    }

    public static CvdOptions createDefaultOptionsQuietly(String type) {
        try {
            return createDefaultOptions(type);
        } catch (CreatingException ex) {
            return CvdOptions.DEFAULT;
        }
    }

    public static CvdDescriptor createDescriptor(String type) throws CreatingException {
        return new CvdDescriptor(getFeaturesQuetly("features", type));
    }

    public static CvdDescriptor createDescriptorQuietly(String type) {
        try {
            return createDescriptor(type);
        } catch (CreatingException e) {
            return CvdDescriptor.DEFAULT;
        }
    }
}
