/*
 * Holds a date, a document number, a fiscal sign and a sum. The fields are not final but have no
 * setters, so only the constructor sets them. The Date is stored and returned as the same object,
 * so changing it elsewhere changes this holder.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Date;

public class FiscalData {

    private Date date;
    private int fiscalDocumentNumber;
    private long fiscalSign;
    private long sum;

    public FiscalData(Date date, int fiscalDocumentNumber, long fiscalSign, long sum) {
        this.date = date;
        this.fiscalDocumentNumber = fiscalDocumentNumber;
        this.fiscalSign = fiscalSign;
        this.sum = sum;
    }

    public Date getDate() {
        return date;
    }

    public int getFiscalDocumentNumber() {
        return fiscalDocumentNumber;
    }

    public long getFiscalSign() {
        return fiscalSign;
    }

    public long getSum() {
        return sum;
    }

    @Override
    public String toString() {
        return "FiscalData{" +
                "date=" + date +
                ", fiscalDocumentNumber=" + fiscalDocumentNumber +
                ", fiscalSign=" + fiscalSign +
                ", sum=" + sum +
                '}';
    }
}
