package ru.torteza.hdw.dev.printer;

/**
 * Identity of the document a day report produced: shift number, fiscal document number and its
 * fiscal sign.
 */
public class ShiftReport {
    private final int shiftNumber;
    private final int documentNumber;
    private final long sign;

    public ShiftReport(int shiftNumber, int documentNumber, long sign) {
        this.shiftNumber = shiftNumber;
        this.documentNumber = documentNumber;
        this.sign = sign;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public long getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "ShiftReport{" +
                "shiftNumber=" + shiftNumber +
                ", documentNumber=" + documentNumber +
                ", sign=" + sign +
                '}';
    }
}
