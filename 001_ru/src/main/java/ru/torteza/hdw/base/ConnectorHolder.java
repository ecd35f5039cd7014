package ru.torteza.hdw.base;

import org.slf4j.Logger;

/**
 * Обёртка над {@link SerialConnector}, предоставляющая доступ к его операциям.
 */
public abstract class ConnectorHolder<T extends SerialConnector> {

    protected final T connector;
    protected final Logger logger;

    /**
     * Null arguments are rejected here, so the final methods below delegate without further
     * checks.
     */
    public ConnectorHolder(T connector, Logger logger) {
        if (connector == null) {
            throw new IllegalArgumentException("SerialConnector is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.connector = connector;
        this.logger = logger;
    }

    /**
     * Открывает порт.
     *
     * @throws DeviceNotOpenException если порт не удалось открыть
     */
    public final void open() throws DeviceNotOpenException {
        // The retry delay chosen by SerialConnector.open reaches the caller unchanged inside the
        // exception.
        connector.open();
    }

    public final boolean isOpen() {
        return connector.isOpen();
    }

    /**
     * Выполняет инициализацию через {@link SerialConnector#init()}.
     */
    public final void init() {
        connector.init();
    }

    public final void close() {
        connector.close();
    }
}
