/*
 * Two no-argument, no-result calls, start and stop, for a component.
 */
package ru.torteza.hdw.dev;

public interface Lifecycle {
    void start();
    void stop();
}
