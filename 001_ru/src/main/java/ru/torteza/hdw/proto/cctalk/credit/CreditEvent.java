package ru.torteza.hdw.proto.cctalk.credit;

/**
 * One event of the buffered credit reply: a credit code (a coin id, or 0 for an error) and the
 * result code that goes with it (the sorter path, or the error code).
 */
public class CreditEvent {

    private final int creditCode;
    private final int resultCode;

    public CreditEvent(int creditCode, int resultCode) {
        this.creditCode = creditCode;
        this.resultCode = resultCode;
    }

    public int getCreditCode() {
        return creditCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "CreditEvent{" + "creditCode=" + creditCode + ", resultCode=" + resultCode + '}';
    }
}
