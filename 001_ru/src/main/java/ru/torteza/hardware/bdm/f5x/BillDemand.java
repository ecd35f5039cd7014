/*
 * Immutable per-cassette dispense order: how many bills to pay out, plus the reject and retry
 * limits the device may use for that cassette. The constructor rejects out-of-range values, so
 * F5xDevice.dispense can pack them with no further checks.
 */
package ru.torteza.hardware.bdm.f5x;

public class BillDemand
{

   /**
    * All-zero demand that F5xDevice.dispense uses for every cassette slot past the end of the
    * request's array.
    */
   public static final BillDemand NONE = new BillDemand(0, 0, 0);
   private final int dispenseCount;
   private final int maxRejectCount;
   private final int maxRetriesCount;

   public BillDemand(final int dispenseCount, final int maxRejectCount, final int maxRetriesCount)
   {

      // A limit of 20 fits the two decimal digits in which dispense writes dispense and reject
      // counts; the retry count goes out as one raw byte.
      if (dispenseCount < 0 || dispenseCount > 20)
         throw new IllegalArgumentException("Dispense count must be in range 0..20");
      if (maxRejectCount < 0 || maxRejectCount > 20)
         throw new IllegalArgumentException("Max reject count must be in range 0..20");
      if (maxRetriesCount < 0 || maxRetriesCount > 15)
         throw new IllegalArgumentException("Max retry count must be in range 0..15");

      this.dispenseCount = dispenseCount;
      this.maxRejectCount = maxRejectCount;
      this.maxRetriesCount = maxRetriesCount;

   }

   public int getDispenseCount()
   {
      return dispenseCount;
   }

   public int getMaxRejectCount()
   {
      return maxRejectCount;
   }

   public int getMaxRetriesCount()
   {
      return maxRetriesCount;
   }

   @Override
   public String toString()
   {
      return "BillDemand{" +
             "dispenseCount=" + dispenseCount +
             ", maxRejectCount=" + maxRejectCount +
             ", maxRetriesCount=" + maxRetriesCount +
             '}';
   }
}
