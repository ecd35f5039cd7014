package ru.torteza.hdw.dev.epp.init;

/**
 * Base of the pin pad initializators.
 */
public abstract class BaseInitializator implements Initializator {
}
