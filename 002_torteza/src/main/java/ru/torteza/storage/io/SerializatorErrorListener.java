package ru.torteza.storage.io;

/**
 * Любые ошибки, возникающие при серилизации
 */
public interface SerializatorErrorListener {
    
    /**
     * Receives the I/O and class-loading errors that serializators otherwise swallow.
     */
    void onError(Exception ex);
    
}
