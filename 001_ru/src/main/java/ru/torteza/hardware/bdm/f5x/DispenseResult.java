/*
 * Holds the per-cassette outcomes of one dispense command. F5xDevice.dispense builds a four-slot
 * array but fills only its first two entries, so the remaining slots print as null in toString.
 */
package ru.torteza.hardware.bdm.f5x;

import java.util.Arrays;

public class DispenseResult
{

   private CassetteDispense[] cassetteDispenses;

   public DispenseResult(final CassetteDispense[] cassetteDispenses)
   {
      this.cassetteDispenses = cassetteDispenses;
   }

   public CassetteDispense[] getCassetteDispenses()
   {
      return cassetteDispenses;
   }

   @Override
   public String toString()
   {
      return "DispenseResult{" +
             "cassetteDispenses=" + Arrays.toString(cassetteDispenses) +
             '}';
   }
}
