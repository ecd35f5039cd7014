/*
 * Creates a Modem by reflection. After the inherited checkEx and a null test on options, the
 * lower-cased type selects the driver class, whose (String, SerialPort, ModOptions, Logger)
 * constructor is called.
 */
package ru.torteza.hdw.dev.modem;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class ModemFactory extends BaseFactory
{
   /**
    * Private constructor, so the class is used only through createModem.
    */
   private ModemFactory()
   {
   }
   
   public static Modem createModem(
         String type, SerialPort port, ModOptions options, Logger log)
         throws CreatingException
   {
      checkEx(type, port, log);
      
      if(options == null) throw new CreatingException("ModOptions is not set");
      
      // Type "Abc" loads ru.torteza.hardware.mod.abc.driver.Driver, while the driver still
      // receives the type unchanged.
      String pkg = "ru.torteza.hardware.mod." + type.toLowerCase() + ".driver.Driver";
      try
      {
         Class cl = Class.forName(pkg);
         Modem cr =
           (Modem)cl.getConstructor(new Class[]{String.class, SerialPort.class, ModOptions.class, Logger.class})
                     .newInstance(new Object[]{type, port, options, log});
         return cr;
      }
      catch (ClassNotFoundException ex)
      {
         throw new CreatingException(ex);
      }
      catch (Throwable ex)
      {
         // Catching Throwable also wraps errors and failed casts from loading or constructing the
         // driver.
         throw new CreatingException(ex);
      }
   }
}
