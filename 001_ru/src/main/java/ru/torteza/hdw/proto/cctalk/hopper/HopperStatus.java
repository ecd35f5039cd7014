/*
 * Immutable holder for the four unsigned bytes of Hopper.getStatus in reply order, with equality
 * and hash over all four fields.
 */
package ru.torteza.hdw.proto.cctalk.hopper;

public class HopperStatus {

    private final int eventCount;
    private final int payoutCoinsRemaining;
    private final int coinsPaid;
    private final int coinsUnpaid;

    public HopperStatus(final int eventCount, final int payoutCoinsRemaining, final int coinsPaid,
            final int coinsUnpaid) {
        this.eventCount = eventCount;
        this.payoutCoinsRemaining = payoutCoinsRemaining;
        this.coinsPaid = coinsPaid;
        this.coinsUnpaid = coinsUnpaid;
    }

    public int getCoinsPaid() {
        return coinsPaid;
    }

    public int getPayoutCoinsRemaining() {
        return payoutCoinsRemaining;
    }

    @Override
    public String toString() {
        return "HopperStatus{" + "eventCount=" + eventCount + ", payoutCoinsRemaining="
                + payoutCoinsRemaining + ", coinsPaid=" + coinsPaid + ", coinsUnpaid=" + coinsUnpaid
                + '}';
    }

    @Override
    public boolean equals(final Object obj) {
        // 1. Тривиальные случаи
        if (obj == null)
            return false;
        // Comparing getClass means a subclass instance is never equal to a HopperStatus.
        if (getClass() != obj.getClass())
            return false;
        // 2. Так мы привели его к нашему типу
        final HopperStatus other = (HopperStatus) obj;
        // 3. Сравниваем самые простые поля
        if (this.eventCount != other.eventCount)
            return false;
        if (this.payoutCoinsRemaining != other.payoutCoinsRemaining)
            return false;
        if (this.coinsPaid != other.coinsPaid)
            return false;
        if (this.coinsUnpaid != other.coinsUnpaid)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in declaration order: values 1, 2, 3, 4 give 186, then 6884, then
        // 254711, then 9424311.
        int hash = 5;
        hash = 37 * hash + eventCount;
        hash = 37 * hash + payoutCoinsRemaining;
        hash = 37 * hash + coinsPaid;
        hash = 37 * hash + coinsUnpaid;
        return hash;
    }

}
