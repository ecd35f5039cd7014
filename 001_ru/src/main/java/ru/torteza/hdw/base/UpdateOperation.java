/*
 * Carries the listener that an update reports its outcome to, and shows it in toString.
 */
package ru.torteza.hdw.base;

/**
 * Операция обновления.
 */
public class UpdateOperation {

    private UpdateListener listener;

    public UpdateListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "UpdateOperation{" +
                "listener=" + listener +
                '}';
    }
}
