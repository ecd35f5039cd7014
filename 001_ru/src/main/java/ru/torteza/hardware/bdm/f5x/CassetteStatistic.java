/*
 * Immutable per-cassette error and retry counters that F5xDevice.readStatistic fills from a
 * dispense reply. Each field comes from one unsigned byte, so each value lies in 0..255. The
 * constructor stores them unchecked, and they are exposed only through toString.
 */
package ru.torteza.hardware.bdm.f5x;

public class CassetteStatistic
{
   private final int lengthLongErrors;
   private final int lengthShortErrors;
   private final int thicknessErrors;
   private final int spacingErrors;
   private final int pickRetries;
   private final int jammErrors;

   /**
    * The argument order matches the bytes readStatistic picks from a statistics block: offsets 0,
    * 1, 3, 4, 8 and 11.
    */
   public CassetteStatistic(final int lengthLongErrors, final int lengthShortErrors, final int thicknessErrors,
                            final int spacingErrors, final int pickRetries, final int jammErrors)
   {
      this.lengthLongErrors = lengthLongErrors;
      this.lengthShortErrors = lengthShortErrors;
      this.thicknessErrors = thicknessErrors;
      this.spacingErrors = spacingErrors;
      this.pickRetries = pickRetries;
      this.jammErrors = jammErrors;
   }

   @Override
   public String toString()
   {
      return "CassetteStatistic{" +
             "lengthLongErrors=" + lengthLongErrors +
             ", lengthShortErrors=" + lengthShortErrors +
             ", thicknessErrors=" + thicknessErrors +
             ", spacingErrors=" + spacingErrors +
             ", pickRetries=" + pickRetries +
             ", jammErrors=" + jammErrors +
             '}';
   }
}
