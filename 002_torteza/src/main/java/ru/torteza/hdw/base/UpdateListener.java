/*
 * Callback pair for the end of an update: an error message or the elapsed duration.
 */
package ru.torteza.hdw.base;

public interface UpdateListener {

    void onError(String msg);

    void onSuccess(long duration);

}
