/*
 * Business-day settings holding an on/off flag and a close time; the no-argument form is enabled
 * with a close time of 05:30.
 */
package ru.torteza.pos;

import java.time.LocalTime;

public class DefaultBusinessDay implements BusinessDayConfig {
    private final boolean enabled;
    private final LocalTime closeTime;

    public DefaultBusinessDay() {
        this(true, LocalTime.of(5, 30, 0));
    }

    public DefaultBusinessDay(boolean enabled, LocalTime closeTime) {
        this.enabled = enabled;
        this.closeTime = closeTime;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
