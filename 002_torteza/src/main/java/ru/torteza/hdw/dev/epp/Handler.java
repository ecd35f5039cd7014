/*
 * A runnable task that can report whether its work has finished.
 */
package ru.torteza.hdw.dev.epp;

public interface Handler extends Runnable {

    boolean isComplete();
}
