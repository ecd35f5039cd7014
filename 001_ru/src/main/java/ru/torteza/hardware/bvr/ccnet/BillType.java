/*
 * Immutable value for one bill table entry: its index in the device table, three-character
 * currency code and the nominal computed from mantissa and exponent.
 */
package ru.torteza.hardware.bvr.ccnet;

class BillType {

    /**
     * Index in the 24-entry table, printed as id by toString.
     */
    private final int slot;
    private final String currency;
    private final int nominal;

    public BillType(int i, String currency, int nominal) {
        this.slot = i;
        this.currency = currency;
        this.nominal = nominal;
    }

    public String getCurrency() {
        return currency;
    }

    public int getNominal() {
        return nominal;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public String toString() {
        return "BillType{" + "id=" + slot + ", currency='" + currency + '\'' + ", nominal=" + nominal + '}';
    }
}
