/*
 * Holds a modem's DeviceInfo together with its IMEI and IMSI as long values, all in final fields;
 * toString prints the three.
 */
package ru.torteza.hdw.dev.modem;

import ru.torteza.hdw.handling.DeviceInfo;

public class ModemInfo
{
   /**
    * May be null; the constructor does not check it.
    */
   private final DeviceInfo deviceInfo;
   private final long imei;
   private final long imsi;

   public ModemInfo(DeviceInfo deviceInfo, long imei, long imsi)
   {
      this.deviceInfo = deviceInfo;
      this.imei = imei;
      this.imsi = imsi;
   }

   public DeviceInfo getDeviceInfo()
   {
      return deviceInfo;
   }

   public long getImei()
   {
      return imei;
   }

   public long getImsi()
   {
      return imsi;
   }   

   @Override
   public String toString()
   {
      return "ModemInfo{" + "deviceInfo=" + deviceInfo + ", imei=" + imei + ", imsi=" + imsi + '}';
   }  

}
