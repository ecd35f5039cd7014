/*
 * Snapshot of one cassette, decoded by Protocol.parseAnswer from a status reply. It holds
 * low-level and out flags, a denomination nibble, the bill constraints read back from the device
 * and a state-change counter. F5xStatus receives a list of these snapshots. Equality covers all
 * five fields, so two snapshots match only when every flag, counter and constraint agrees.
 */
package ru.torteza.hardware.bdm.f5x;

public class CassetteStatus
{

   private final boolean lowLevel;
   private final boolean out;
   private final CassetteConstraints constraints;
   private final int denomination;
   private final int stateChanges;

   /**
    * The parameter order differs from the field order: denomination comes before constraints.
    * parseAnswer takes lowLevel from bit 0x80, out from bit 0x20 and denomination from the low
    * four bits; for example, status byte 0xA3 gives lowLevel true, out true and denomination 3.
    */
   public CassetteStatus(final boolean lowLevel, final boolean out, final int denomination,
                         final CassetteConstraints constraints, final int stateChanges)
   {
      this.lowLevel = lowLevel;
      this.out = out;
      this.denomination = denomination;
      this.constraints = constraints;
      this.stateChanges = stateChanges;
   }

   public boolean isLowLevel()
   {
      return lowLevel;
   }

   public boolean isOut()
   {
      return out;
   }

   public CassetteConstraints getConstraints()
   {
      return constraints;
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o) return true;
      if (!(o instanceof CassetteStatus)) return false;

      final CassetteStatus that = (CassetteStatus) o;

      if (lowLevel != that.lowLevel) return false;
      if (out != that.out) return false;
      if (denomination != that.denomination) return false;
      if (stateChanges != that.stateChanges) return false;
      // constraints is the only reference field and may be null; two null constraints compare
      // equal.
      return constraints != null ? constraints.equals(that.constraints) : that.constraints == null;

   }

   @Override
   public int hashCode()
   {
      int result = (lowLevel ? 1 : 0);
      result = 31 * result + (out ? 1 : 0);
      // A null constraints contributes 0, which matches the null handling in equals.
      result = 31 * result + (constraints != null ? constraints.hashCode() : 0);
      result = 31 * result + denomination;
      result = 31 * result + stateChanges;
      return result;
   }

   @Override
   public String toString()
   {
      return "CassetteStatus{" +
             "lowLevel=" + lowLevel +
             ", out=" + out +
             ", constraints=" + constraints +
             ", denomination=" + denomination +
             ", stateChanges=" + stateChanges +
             '}';
   }
}
