package ru.torteza.hdw.base;

import java.io.IOException;

import ru.torteza.io.PortBusyException;
import ru.torteza.io.PortNotExistException;
import ru.torteza.io.WrongTypePortException;
import ru.torteza.io.serial.SerialPort;

/**
 * Открывает последовательный порт.
 * Позволяет отлавливать ошибки подключения, допустим для того,
 * чтобы указывать разные задержки для разных ошибок.
 */
public abstract class PortOpener {

    /**
     * The field is not final, so the null check protects only the port given at construction.
     */
    protected SerialPort port;

    public PortOpener(SerialPort port) {
        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        this.port = port;
    }

    /**
     * Открывает порт и настраивает его для работы.
     *
     * @throws DeviceNotOpenException если порт не удалось открыть или настроить
     */
    public void open() throws DeviceNotOpenException {
        // Configure errors pass through the same catches as open errors, so a plain IOException
        // from configure yields the 3000 delay.
        try {
            port.open();
            try {
                configure(port);
            } catch (IOException e) {
                port.close();
                throw e;
            }
        } catch (PortNotExistException e) {
            throw new DeviceNotOpenException(e, 15000);
        } catch (WrongTypePortException e) {
            throw new DeviceNotOpenException(e, 30000);
        } catch (PortBusyException e) {
            throw new DeviceNotOpenException(e, 10000);
        } catch (IOException e) {
            throw new DeviceNotOpenException(e, 3000);
        }
    }

    public void close() {
        port.close();
    }

    /**
     * Настраивает порт при открытии.
     *
     * @param port порт для настройки
     * @throws java.io.IOException при ошибке ввода-вывода во время настройки
     */
    protected void configure(SerialPort port) throws IOException {
        // implements nothing
    }
}
