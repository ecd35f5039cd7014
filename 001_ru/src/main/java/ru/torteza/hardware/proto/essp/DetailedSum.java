package ru.torteza.hardware.proto.essp;

/**
 * Sum of an incomplete payout or float: what was paid against what was asked, in minor units.
 */
public class DetailedSum {

    private final int paid;
    private final int requested;
    private final String country;

    public DetailedSum(int paid, int requested, String country) {
        this.paid = paid;
        this.requested = requested;
        this.country = country;
    }

    @Override
    public String toString() {
        return "DetailedSum{paid=" + paid + ", requested=" + requested + ", country=" + country + '}';
    }
}
