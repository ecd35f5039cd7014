package ru.torteza.hdw.dev.epp;

/**
 * Интерфейс для освобождения ресурсов режима
 */
public interface ReleaseApi {

    /**
     * Освобождение режима работы
     */
    void release();
}
