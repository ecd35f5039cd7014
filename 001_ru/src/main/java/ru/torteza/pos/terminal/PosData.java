/*
 * Serializable holder of the time the business day was last closed and a scheduled flag; they stay
 * null and false until set.
 */
package ru.torteza.pos.terminal;

import java.io.Serializable;
import java.util.Date;

public class PosData implements Serializable {
    /**
     * Fixed id so Java serialization keeps accepting stored objects after recompiling, as long as
     * field changes stay compatible.
     */
    private static final long serialVersionUID = 5747129249967352400L;

    private Date lastCloseBusinessDay;
    private boolean scheduled;

    public Date getLastCloseBusinessDay() {
        return lastCloseBusinessDay;
    }

    public void setLastCloseBusinessDay(Date lastCloseBusinessDay) {
        this.lastCloseBusinessDay = lastCloseBusinessDay;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
