/*
 * Extends the serial device configuration with modem-specific ModOptions, fixed at construction
 * and returned by getOptions.
 */
package ru.torteza.hdw.dev.modem;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class ModConfiguration extends SerialDevConfiguration
{
   private final ModOptions options;

   public ModConfiguration(boolean enable,String type,SerialPort port, ModOptions options)
   {
      super(enable, type, port);
      this.options = options;
   }
   
   public ModOptions getOptions()
   {
      return options;
   }

   @Override
   public String toString()
   {
      // Prints type, port and options; the enable flag held by the base class is not included.
      return "ModemConfiguration{" + "type=" + getType() + ",port=" + getPort() +
         ",options=" + options + '}';
   }
}
