package ru.torteza.pos;

/**
 * Объект для получения статусных сообщений в реальном времени.
 */
public interface PosEventListener {
    /**
     * Numeric status codes, delivered while an operation runs.
     */
    void onStatusCode(int code);

    void onMessage(String message);
}
