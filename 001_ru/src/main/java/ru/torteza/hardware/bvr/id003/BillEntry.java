package ru.torteza.hardware.bvr.id003;

/**
 * One entry of the device's bill table: the bill id, its country code and its nominal.
 */
public class BillEntry {

    private final int id;
    private final int country;
    private final int nominal;

    public BillEntry(int id, int country, int nominal) {
        this.id = id;
        this.country = country;
        this.nominal = nominal;
    }

    public int getId() {
        return id;
    }

    public int getNominal() {
        return nominal;
    }

    @Override
    public String toString() {
        return "BillEntry{" + "id=" + id + ", country=" + country + ", nominal=" + nominal + '}';
    }
}
