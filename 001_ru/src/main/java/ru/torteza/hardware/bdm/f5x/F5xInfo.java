/*
 * Immutable device description that F5xDevice.getInfo decodes from fixed positions of an info
 * reply. It holds the model and identification strings, firmware, maximum payout, a jam-retry
 * flag, the payout direction and a capability for each side. Only the three strings have getters;
 * the other fields appear only through toString, which spreads them over several lines.
 */
package ru.torteza.hardware.bdm.f5x;

public class F5xInfo
{
   private final String model;
   private final String identificationCode;
   private final String firmware;
   private final int maxPayout;
   private final boolean jamRetry;
   private final PayoutDirection direction;
   private final PayoutCapability frontCapability;
   private final PayoutCapability rearCapability;

   public F5xInfo(final String model, final String identificationCode, final String firmware, final int maxPayout, final boolean jamRetry,
                  final PayoutDirection direction, final PayoutCapability frontCapability, final PayoutCapability rearCapability)
   {
      this.model = model;
      this.identificationCode = identificationCode;
      this.firmware = firmware;
      this.maxPayout = maxPayout;
      this.jamRetry = jamRetry;
      this.direction = direction;
      this.frontCapability = frontCapability;
      this.rearCapability = rearCapability;
   }

   public String getModel()
   {
      return model;
   }

   public String getIdentificationCode()
   {
      return identificationCode;
   }

   public String getFirmware()
   {
      return firmware;
   }

   @Override
   public String toString()
   {
      return "F5xInfo{\n" +
             " model='" + model + '\'' +
             ",\n identificationCode='" + identificationCode + '\'' +
             ", firmware='" + firmware + '\'' +
             ",\n maxPayout=" + maxPayout +
             ", jamRetry=" + jamRetry +
             ", direction=" + direction +
             ",\n frontCapability=" + frontCapability +
             ",\n rearCapability=" + rearCapability +
             "\n}";
   }

   /**
    * getInfo picks a constant by ordinal from an ASCII digit, so '0' is Front, '1' is Rear and '2'
    * is DualSide; reordering the constants would change the decoding.
    */
   public enum PayoutDirection
   {
      Front, Rear, DualSide
   }

   /**
    * Decoded by ordinal the same way for each side: '0' is NotAvailable, '1' is Shutter and '2' is
    * CaptureBox.
    */
   public enum PayoutCapability
   {
      NotAvailable, Shutter, CaptureBox
   }


}
