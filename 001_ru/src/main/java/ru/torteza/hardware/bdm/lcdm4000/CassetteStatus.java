/*
 * Keeps the last known presence and lock state of one cassette, plus a flag that says whether a
 * status reply has filled it in since the last reset.
 */
package ru.torteza.hardware.bdm.lcdm4000;

public class CassetteStatus {
    /**
     * Only setExist sets this flag and clearStatusKnown clears it, so isReady stays false from a
     * connection reset until onIdle applies the next status.
     */
    private boolean statusKnown;
    private boolean exist;
    private boolean empty;
    private boolean locked;

    public boolean isExist() {
        return exist;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
        statusKnown = true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isReady() {
        return statusKnown && exist && !empty;
    }

    public void clearStatusKnown() {
        statusKnown = false;
    }

    @Override
    public String toString() {
        return "CassetteStatus{" +
                "exist=" + exist +
                ", empty=" + empty +
                '}';
    }
}
