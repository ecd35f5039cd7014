/*
 * Immutable KkmControl holding an auto report switch, an auto reset switch and a reset time, all
 * set in the constructor. The no-arg form turns both switches on and uses 05:30.
 */
package ru.torteza.hdw.dev.printer.kkm;

import java.time.LocalTime;

public class DefaultKkmControl implements KkmControl {

    private final boolean autoReport;
    private final boolean autoReset;
    private final LocalTime resetTime;

    public DefaultKkmControl() {
        this(true, true, LocalTime.of(5, 30, 0));
    }

    public DefaultKkmControl(boolean autoReport, boolean autoReset, LocalTime resetTime) {
        this.autoReport = autoReport;
        this.autoReset = autoReset;
        this.resetTime = resetTime;
    }

    @Override
    public boolean isAutoReport() {
        return autoReport;
    }

    @Override
    public boolean isAutoReset() {
        return autoReset;
    }
}
