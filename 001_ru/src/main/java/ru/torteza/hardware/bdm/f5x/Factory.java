/*
 * Plugs this dispenser driver into the framework's cash dispenser lookup. It supplies a fixed
 * device description, creates F5xCashDispenser instances bound to a serial port, and returns an
 * F5xSearcher as the probe used to find the device.
 */
package ru.torteza.hardware.bdm.f5x;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory
{
   public static final DeviceDescription DESCRIPTION = new DeviceDescription("bdm", "f5x", "Fujitsu F53 / F56");

   @Override
   public CashDispenserDevice create(final SerialPort port, final Serializator serializator, final Logger logger)
   {
      // The description's type string is passed on as the type of the created device.
      return new F5xCashDispenser(DESCRIPTION.getType(), port, serializator, logger);
   }

   @Override
   public DeviceDescription getDeviceDescription()
   {
      return DESCRIPTION;
   }


   @Override
   public Probe createSearchable()
   {
      return new F5xSearcher();
   }


}
