package ru.torteza.hdw.base;

import java.io.IOException;

/**
 * Это исключение выбрасывается, когда не получилось открыть устройство, и показывает,
 * через какое время нужно повторить попытку соединения.
 */
public class DeviceNotOpenException extends IOException {

    /**
     * Пауза для следующей попытки соединения.
     */
    private final long sleep;

    /**
     * Создает исключение с задержкой для следующей попытки.
     *
     * @param sleep задержка для следующей попытки
     */
    public DeviceNotOpenException(long sleep) {
        // The delay is kept exactly as given; zero or negative values are not rejected.
        this.sleep = sleep;
    }

    /**
     * Создает исключение с заданным сообщением и задержкой для следующей попытки.
     *
     * @param message сообщение об ошибке
     * @param sleep задержка для следующей попытки
     */
    public DeviceNotOpenException(String message, long sleep) {
        super(message);
        this.sleep = sleep;
    }

    /**
     * Создает исключение с заданным сообщением, причиной и задержкой для следующей попытки.
     *
     * @param message сообщение об ошибке
     * @param cause причина
     * @param sleep задержка для следующей попытки
     */
    public DeviceNotOpenException(String message, Throwable cause, long sleep) {
        super(message, cause);
        this.sleep = sleep;
    }

    /**
     * Создает исключение с заданной причиной и задержкой для следующей попытки.
     *
     * @param cause причина
     * @param sleep задержка для следующей попытки
     */
    public DeviceNotOpenException(Throwable cause, long sleep) {
        super(cause);
        this.sleep = sleep;
    }

    /**
     * Возвращает задержку для следующей попытки.
     *
     * @return задержку для следующей попытки
     */
    public long getSleep() {
        // SerialConnector and PortOpener set this per failure kind, from 3000 for a general I/O
        // error to 30000 for a wrong port type.
        return sleep;
    }
}
