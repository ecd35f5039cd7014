/*
 * Maps the "modem" configuration section to and from a ModConfiguration. parce reads the enable
 * flag, driver name, serial port and an option map, then takes check-balance and ussd from that
 * map. generate writes the base fields through the inherited helper, which calls back
 * generateOptions to write these two options.
 */
package ru.torteza.hdw.dev.modem;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class ModSection extends SerialDeviceSection
{
   private static final String CHECK_BALANCE = "check-balance";
   private static final String USSD = "ussd"; 
   
   /**
    * Null after the no-argument constructor until parce runs; generateOptions dereferences it and
    * its options.
    */
   private ModConfiguration conf;
   
   public ModSection(){}

   public ModSection(ModConfiguration conf)
   {
      this.conf = conf;
   }
   
   @Override
   public String getKey()
   {
      return "modem";
   }

   @Override
   public void parce(Element element) throws ParceException
   {
      boolean enable = getEnable(element);
      String type = getDriver(element);
      
      SerialPort port = getSerialPort(element);
      Map<String,String> opt = readOptions(element);
      // Absent options default to check-balance true and ussd empty.
      conf = new ModConfiguration(enable, type, port, new ModOptions(
            readBoolean(opt, CHECK_BALANCE, true),
            readString(opt, USSD, "")
         ));
   }

   @Override
   public Element generate(Document doc)
   {
      return generate(doc, conf);
   }

   @Override
   protected void generateOptions(Document doc, Element root)
   {
      writeOption(doc, root, CHECK_BALANCE, Boolean.toString(conf.getOptions().isCheckBalance()));
      writeOption(doc, root, USSD, conf.getOptions().getUssd());
   }

   public ModConfiguration getConfiguration()
   {
      return conf;
   }
}
