/*
 * Immutable holder for a receipt's shift number, fiscal document number, number within the shift,
 * fiscal sign text and a DeviceDate, each with a getter.
 */
package ru.torteza.hdw.proto.terminalfa;

public class ReceiptData {
    private final int shiftNumber;
    private final int fiscalDocNumber;
    private final int shiftDocNumber;
    private final String fiscalSign;
    private final DeviceDate date;

    public ReceiptData(int shiftNumber, int fiscalDocNumber, int shiftDocNumber, String fiscalSign, DeviceDate date) {
        this.shiftNumber = shiftNumber;
        this.fiscalDocNumber = fiscalDocNumber;
        this.shiftDocNumber = shiftDocNumber;
        this.fiscalSign = fiscalSign;
        this.date = date;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public int getFiscalDocNumber() {
        return fiscalDocNumber;
    }

    public int getShiftDocNumber() {
        return shiftDocNumber;
    }

    public String getFiscalSign() {
        return fiscalSign;
    }

    public DeviceDate getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Prints the sign in single quotes and the date through DeviceDate.toString, which shows
        // the raw fields rather than a java.util.Date.
        return "ReceiptData{" + "shiftNumber=" + shiftNumber + ", fiscalDocNumber=" + fiscalDocNumber + ", shiftDocNumber=" + shiftDocNumber + ", fiscalSign='" + fiscalSign + "', date=" + date + '}';
    }
}
