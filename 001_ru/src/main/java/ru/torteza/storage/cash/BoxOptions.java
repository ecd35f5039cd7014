/*
 * Marker for extra box settings. BaseBox checks whether they are a PhysicalBox.
 */
package ru.torteza.storage.cash;

public interface BoxOptions {
}
