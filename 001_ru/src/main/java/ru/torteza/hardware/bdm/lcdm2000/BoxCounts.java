package ru.torteza.hardware.bdm.lcdm2000;

/**
 * Counts of one box from a dispense reply, in reply order: checked, dispensed, rejected, then the
 * status flag byte.
 */
public class BoxCounts {
    private final int checked;
    private final int dispensed;
    private final int rejected;
    private final boolean statusFlag;

    public BoxCounts(int checked, int dispensed, int rejected, boolean statusFlag) {
        this.checked = checked;
        this.dispensed = dispensed;
        this.rejected = rejected;
        this.statusFlag = statusFlag;
    }

    public int getChecked() {
        return checked;
    }

    public int getDispensed() {
        return dispensed;
    }

    public int getRejected() {
        return rejected;
    }

    @Override
    public String toString() {
        return "BoxCounts{" +
                "checked=" + checked +
                ", dispensed=" + dispensed +
                ", rejected=" + rejected +
                ", statusFlag=" + statusFlag +
                '}';
    }
}
