package ru.torteza.hdw.base;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.PortBusyException;
import ru.torteza.io.PortNotExistException;
import ru.torteza.io.WrongTypePortException;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * Процедуры инициализации и настройки последовательного порта.
 */
public abstract class SerialConnector {

    protected final SerialPort port;
    protected final Logger logger;

    public SerialConnector(SerialPort port, Logger logger) {
        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.port = port;
        this.logger = logger;
    }

    /**
     * Открывает порт.
     *
     * @throws DeviceNotOpenException если порт не удалось открыть
     */
    public final void open() throws DeviceNotOpenException {
        // The specific port exceptions are caught ahead of the general IOException, and each gets
        // its own retry delay: 15000 for a missing port, 30000 for a wrong type, 10000 for a busy
        // port, and 3000 otherwise.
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

    /**
     * Настраивает порт при открытии.
     * Если метод выбрасывает исключение, порт будет закрыт.
     *
     * @param port порт для настройки
     * @throws java.io.IOException при ошибке ввода-вывода во время настройки
     */
    protected void configure(SerialPort port) throws IOException {
        // implements nothing
    }

    /**
     * Выполняет инициализацию устройства.
     */
    protected abstract void init();

    public final boolean isOpen() {
        return port.isOpen();
    }

    public final boolean flushPort() {
        // A closed port is not touched. Both this case and an I/O error during the flush return
        // false instead of throwing.
        if (!isOpen()) {
            return false;
        }
        try {
            port.flush(Flush.RxTx);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public final void close() {
        port.close();
    }
}
