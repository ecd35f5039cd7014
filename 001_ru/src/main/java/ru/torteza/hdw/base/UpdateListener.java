/*
 * Receives an update's outcome: a failure message, or success with its duration.
 */
package ru.torteza.hdw.base;

/**
 * Слушатель результата обновления.
 */
public interface UpdateListener {

    void onFailure(String msg);

    void onSuccess(long duration);
}
