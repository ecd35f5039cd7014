/*
 * Abstract base for InstallRunnable that adds no state or behaviour.
 */
package ru.torteza.hdw.dev.epp.init;

public abstract class BaseInstallRunnable implements InstallRunnable {
}
