/*
 * Bill size limits for one cassette: a short length, a long length and a thickness, each checked
 * against a range unless it is zero. F5xDevice.init writes thickness divided by ten and
 * Protocol.parseAnswer reads it back times ten, so thickness survives the round trip only in steps
 * of ten (125 is sent as 12 and comes back as 120). Equality and hash cover all three fields,
 * which lets CassetteStatus compare whole snapshots.
 */
package ru.torteza.hardware.bdm.f5x;

public class CassetteConstraints
{
   private final int billLengthShort;
   private final int billLengthLong;
   private final int billThickness;

   public CassetteConstraints(final int billLengthShort, final int billLengthLong, final int billThickness)
   {
      // Zero skips the range check, so (0, 0, 0) is accepted; a nonzero short length with a zero
      // long length still fails the ordering check below.
      if (billLengthShort != 0 && (billLengthShort < 110 || billLengthShort > 187))
         throw new IllegalArgumentException("Bill length short must be in range 110...187");
      if (billLengthLong != 0 && (billLengthLong < 110 || billLengthLong > 187))
         throw new IllegalArgumentException("Bill length long must be in range 110...187");
      if (billThickness != 0 && (billThickness < 90 || billThickness > 200))
         throw new IllegalArgumentException("Bill thickness must be in range 90...200, " + billThickness);
      // Runs after the range checks: short 150 with long 120 passes both ranges but throws here,
      // while equal short and long lengths are accepted.
      if (billLengthShort > billLengthLong)
         throw new IllegalArgumentException("Bill length short must be less than long");
      this.billLengthShort = billLengthShort;
      this.billLengthLong = billLengthLong;
      this.billThickness = billThickness;
   }

   public int getBillLengthLong()
   {
      return billLengthLong;
   }

   public int getBillLengthShort()
   {
      return billLengthShort;
   }

   public int getBillThickness()
   {
      return billThickness;
   }

   @Override
   public String toString()
   {
      return "CassetteConstraints{" +
             "billLengthShort=" + billLengthShort +
             ", billLengthLong=" + billLengthLong +
             ", billThickness=" + billThickness +
             '}';
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o) return true;
      if (!(o instanceof CassetteConstraints)) return false;

      final CassetteConstraints that = (CassetteConstraints) o;

      if (billLengthLong != that.billLengthLong) return false;
      if (billLengthShort != that.billLengthShort) return false;
      return billThickness == that.billThickness;

   }

   /**
    * Combines the same three fields that equals compares, using the usual multiplier of 31, so
    * equal constraints always give equal hashes.
    */
   @Override
   public int hashCode()
   {
      int result = billLengthLong;
      result = 31 * result + billLengthShort;
      result = 31 * result + billThickness;
      return result;
   }
}
