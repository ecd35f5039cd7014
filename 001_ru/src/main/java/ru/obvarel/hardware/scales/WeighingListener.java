/*
 * Callback called synchronously from publishEvent for each distinct WeighingEvent.
 */
package ru.obvarel.hardware.scales;

public interface WeighingListener {
    void onEvent(WeighingEvent event);
}
