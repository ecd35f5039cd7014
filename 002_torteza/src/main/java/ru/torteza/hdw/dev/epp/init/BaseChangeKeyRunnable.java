/*
 * Abstract base for ChangeKeyRunnable that adds no state or behaviour.
 */
package ru.torteza.hdw.dev.epp.init;

public abstract class BaseChangeKeyRunnable implements ChangeKeyRunnable{
}
