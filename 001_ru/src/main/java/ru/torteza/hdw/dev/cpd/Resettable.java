/*
 * A single reset() operation for components whose state can be reset.
 */
package ru.torteza.hdw.dev.cpd;

public interface Resettable {
    void reset();
}
