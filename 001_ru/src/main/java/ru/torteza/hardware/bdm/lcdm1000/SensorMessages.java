/*
 * Turns the two sensor bytes of a DeviceStatus into readable text by looking up each set bit in
 * the package's messages bundle, which loads once at class initialisation.
 */
package ru.torteza.hardware.bdm.lcdm1000;

import java.util.ResourceBundle;

import ru.torteza.hardware.bdm.lcdm2000.DeviceStatus;

public class SensorMessages
{
    private final static ResourceBundle messages = ResourceBundle.getBundle(SensorMessages.class.getPackage().getName()+".messages");

    public static String describeStatus(DeviceStatus s){
        return "S0: " + describeSensorByte(0,s.getSensor0()) + ", S1: " + describeSensorByte(1,s.getSensor1());
    }

    private static String describeSensorByte(int sensor, int b)
    {
        // Bits 0..6 are listed, separated by commas; bit 7 is ignored, and 0 yields an empty
        // string.
        if(b == 0x80) return "OK";

        String ret = "";
        for(int i = 0; i < 7; i++)
        {
            int bit = 1<<i;
            if((b & bit)>0){
                ret += (ret.isEmpty() ? "" : ", ")
                        + describeSensorBit(sensor, bit);
            }
        }

        return ret;
    }

    private static String describeSensorBit(int sensor, int bit)
    {
        // Keys look like sensor1.0x02, and any lookup failure returns the key itself.
        String key = "sensor"+sensor+"."+String.format("0x%02x",bit);
        try{
            return messages.getString(key);
        }catch(Exception e){
            return key;
        }
    }

}
