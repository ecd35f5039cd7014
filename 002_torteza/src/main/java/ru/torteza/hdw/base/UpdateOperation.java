/*
 * Carries the listener to be told how a firmware update ended; the listener is required at
 * construction and no code shown here replaces it.
 */
package ru.torteza.hdw.base;

/**
 * Передача изменений в прошивку устройства в драйвер.
 */
public class UpdateOperation {

    private UpdateListener listener;

    public UpdateOperation(UpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("UpdateListener is not set");
        }
        this.listener = listener;
    }

    public UpdateListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "UpdateOperation{" + "listener=" + listener + '}';
    }

}
