/*
 * Reads and writes the "io-controller" configuration section. parce builds an IocConfiguration
 * from the element's enable flag, driver name and serial port. generate writes that configuration
 * back through the inherited helper. The section has no options of its own.
 */
package ru.torteza.hdw.dev.ioc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class IocSection extends SerialDeviceSection
{
   /**
    * Null after the no-argument constructor until parce runs; generate passes it on as is.
    */
   private IocConfiguration iocConf;
   
   public IocSection(){}

   public IocSection(IocConfiguration iocConf){
      this.iocConf = iocConf;
   }

   public IocConfiguration getConfiguration(){
      return iocConf;
   }

   @Override
   protected void generateOptions(Document dcmnt, Element elmnt)
   {
      //Нет опций.
   }

   @Override
   public String getKey(){
      return "io-controller";
   }

   @Override
   public void parce(Element element) throws ParceException
   {
      boolean enable = getEnable(element);
      String type = getDriver(element);     
      SerialPort port = getSerialPort(element);
      
      iocConf = new IocConfiguration(enable, type, port);
   }
   
   @Override
   public Node generate(Document dcmnt){
      return generate(dcmnt, iocConf);
   } 
}
