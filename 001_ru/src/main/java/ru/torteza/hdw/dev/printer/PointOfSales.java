/*
 * Holds three optional strings describing where a sale happens. Only address and kiosk number have
 * getters, so place is visible only through toString.
 */
package ru.torteza.hdw.dev.printer;

/**
 * Where a sale happens, as written to the receipt. Any part may be null.
 */
public class PointOfSales {
    private final String address;
    private final String place;
    private final String kioskNumber;

    public PointOfSales(String address, String place, String kioskNumber) {
        this.address = address;
        this.place = place;
        this.kioskNumber = kioskNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getKioskNumber() {
        return kioskNumber;
    }

    public boolean hasKioskNumber() {
        // Treats an empty kiosk number like a missing one, so a caller using this check skips both
        // cases alike.
        return kioskNumber != null && !kioskNumber.isEmpty();
    }

    @Override
    public String toString() {
        return "PointOfSales{" +
                "address='" + address + '\'' +
                ", place='" + place + '\'' +
                ", kioskNumber='" + kioskNumber + '\'' +
                '}';
    }
}
