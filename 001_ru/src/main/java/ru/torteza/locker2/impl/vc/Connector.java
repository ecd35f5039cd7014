/*
 * Exposes init, which VirtualLockerDriver calls on every connector before each queue poll.
 */
package ru.torteza.locker2.impl.vc;

public interface Connector {

    void init();

}
