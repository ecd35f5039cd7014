/*
 * Outcome of one port's search task, which adds its device to a shared SearchResult.
 */
package ru.torteza.hardware.search;

public interface ConnectedDeviceResult {
    void addResult(SearchResult result);
}
