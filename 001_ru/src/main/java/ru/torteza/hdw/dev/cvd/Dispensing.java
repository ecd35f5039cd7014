/*
 * Mutable bean for card handover: how many seconds the user has to take the card, and what happens
 * on timeout. The defaults are 45 seconds and Capture. Constructors and setters accept any value.
 * validate() enforces 10 to 90 seconds inclusive and a non-null action, checking the duration
 * first.
 */
package ru.torteza.hdw.dev.cvd;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class Dispensing {
    /**
     * A separate enum from DispenseOperation.TimeoutAction, with its own values.
     */
    public enum TimeoutAction {
        Capture,
        Release,
    }
    private int userExtractDurationSec = 45;
    private TimeoutAction timeoutAction = TimeoutAction.Capture;

    public Dispensing() {
    }

    public Dispensing(int userExtractDurationSec, TimeoutAction timeoutAction) {
        this.userExtractDurationSec = userExtractDurationSec;
        this.timeoutAction = timeoutAction;
    }

    public int getUserExtractDurationSec() {
        return userExtractDurationSec;
    }

    public void setUserExtractDurationSec(int userExtractDurationSec) {
        this.userExtractDurationSec = userExtractDurationSec;
    }

    public TimeoutAction getTimeoutAction() {
        return timeoutAction;
    }

    public void setTimeoutAction(TimeoutAction timeoutAction) {
        this.timeoutAction = timeoutAction;
    }

    public void validate() throws CreatingException {
        // Both ends are allowed, so 10 and 90 pass and 9 or 91 fail. The default of 45 passes.
        if (userExtractDurationSec < 10 || userExtractDurationSec > 90) {
            throw new CreatingException("userExtractDurationSec must be in range [10..90]");
        }
        if (timeoutAction == null) {
            throw new CreatingException("Timeout action is null");
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Dispensing{");
        sb.append("userExtractDurationSec=").append(userExtractDurationSec);
        sb.append(", timeoutAction=").append(timeoutAction);
        sb.append('}');
        return sb.toString();
    }
}
