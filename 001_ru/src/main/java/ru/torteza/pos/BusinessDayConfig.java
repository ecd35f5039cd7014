/*
 * Reports whether business-day handling is switched on for a terminal.
 */
package ru.torteza.pos;

public interface BusinessDayConfig {
    boolean isEnabled();
}
