package ru.torteza.hdw.dev.crd.contactless;

import org.apache.log4j.Logger;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.crd.CardReaderOptions;
import ru.torteza.io.serial.SerialPort;

public class RfidCardReaderFactory {

    /**
     * Создает драйвер бесконтактного кардридера
     *
     * @param type    тип драйвера
     * @param port    последовательный порт на котором висит устройство
     * @param options опции драйвера
     * @param log     логгер
     * @return драйвер
     * @throws ru.torteza.hdw.CreatingException в случае ошибки
     */
    public static RfidCardReaderDriver createDriver(String type, SerialPort port, CardReaderOptions options, Logger log) throws CreatingException {
        if (type == null)
            throw new CreatingException("Type is not set");

        if (log == null)
            throw new CreatingException("Logger is not set");

        if (options == null)
            throw new CreatingException("Options is not set");

        // The class name is built from the type in lower case. For example, type "Abc" loads
        // ru.torteza.hardware.crd.abc.driver.Driver.
        String pkg = "ru.torteza.hardware.crd." + type.toLowerCase() + ".driver.Driver";
        try {
            Class cl = Class.forName(pkg);
            // The driver class needs a public (SerialPort, CardReaderOptions, Logger) constructor.
            // port is not checked and may be null.
            RfidCardReaderDriver cr = (RfidCardReaderDriver) cl.getConstructor(SerialPort.class, CardReaderOptions.class, Logger.class).newInstance(port, options, log);
            return cr;
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Exception ex) {
            throw new CreatingException(ex);
        }
    }

}
