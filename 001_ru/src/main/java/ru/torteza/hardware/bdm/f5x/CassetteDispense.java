/*
 * Immutable record of one cassette's dispense result: the dispensed and rejected counts plus the
 * statistics object from the same reply. The constructor checks nothing, so statistics can be
 * null, and toString prints it through its own toString.
 */
package ru.torteza.hardware.bdm.f5x;

/**
 * One cassette's part of a dispense reply.
 */
public class CassetteDispense
{
   private final int dispensed;
   private final int rejected;
   private final CassetteStatistic statistics;

   public CassetteDispense(final int dispensed, final int rejected, final CassetteStatistic statistics)
   {
      this.dispensed = dispensed;
      this.rejected = rejected;
      this.statistics = statistics;
   }

   public int getDispensed()
   {
      return dispensed;
   }

   public int getRejected()
   {
      return rejected;
   }

   public CassetteStatistic getStatistics()
   {
      return statistics;
   }

   @Override
   public String toString()
   {
      return "CassetteDispense{" +
             "dispensed=" + dispensed +
             ", rejected=" + rejected +
             ", statistics=" + statistics +
             '}';
   }
}
