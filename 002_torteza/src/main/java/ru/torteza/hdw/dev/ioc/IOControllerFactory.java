/*
 * Builds an IOControllerDriver by reflection. The type string, lower-cased, selects a driver class
 * whose (SerialPort, Logger) constructor is invoked. The inherited check runs before any class is
 * loaded.
 */
package ru.torteza.hdw.dev.ioc;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class IOControllerFactory extends BaseFactory {
   /**
    * Private constructor, so the class is used only through its static method.
    */
   private IOControllerFactory()
   {
   }
   
   public static IOControllerDriver createDriver(
         String type, SerialPort port, Logger log) throws CreatingException
   {
      check(type, port, log);
      
      // Type "Abc" gives ru.torteza.hardware.ioc.abc.driver.Driver.
      String pkg = "ru.torteza.hardware.ioc." + type.toLowerCase() + ".driver.Driver";
      try
      {
         Class cl = Class.forName(pkg);
         // A class that is not an IOControllerDriver fails this cast with ClassCastException; the
         // second catch wraps it, like reflection errors, in CreatingException.
         IOControllerDriver cr =
           (IOControllerDriver)cl.getConstructor(new Class[]{SerialPort.class, Logger.class})
                     .newInstance(new Object[]{port, log});
         return cr;
      }
      catch (ClassNotFoundException ex)
      {
         throw new CreatingException(ex);
      }
      catch (Exception ex)
      {
         throw new CreatingException(ex);
      }
   }
}
