/*
 * Marker subtype of Device that the dispenser factories return.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.torteza.hdw.base.Device;

public interface CashDispenserDevice extends Device {
}
