/*
 * Holds an I/O controller's enable flag, driver type and serial port, all stored by the base
 * class; toString reports the three values.
 */
package ru.torteza.hdw.dev.ioc;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class IocConfiguration extends SerialDevConfiguration
{
   public IocConfiguration(boolean enable, String type, SerialPort port)
   {
      super(enable, type, port);
   }

   @Override
   public String toString()
   {
      return "IocConfiguration{" + "enable=" + isEnable() + "type=" + 
         getType() + "port="+ getPort();
   }   
}
