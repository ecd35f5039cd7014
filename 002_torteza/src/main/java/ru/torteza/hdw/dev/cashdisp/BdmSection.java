/*
 * Reads and writes the "bill-disp" configuration section for a serial bill dispenser. parce builds
 * a CdmConfiguration from the element's enable flag, driver name and serial port, and always uses
 * empty options. generate writes back whatever configuration is held. generateOptions adds nothing
 * because CdmOptions has no fields.
 */
package ru.torteza.hdw.dev.cashdisp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class BdmSection extends SerialDeviceSection {

  private CdmConfiguration cc;

  /**
   * Leaves cc null until parce runs, so generate called first passes null to the base helper.
   */
  public BdmSection() {
  }

  public BdmSection(CdmConfiguration cc) {
    this.cc = cc;
  }

  @Override
  public String getKey() {
    return "bill-disp";
  }

  @Override
  public Element generate(Document doc) {
    return generate(doc, cc);
  }

  @Override
  protected void generateOptions(Document doc, Element root) {
  }

  @Override
  public void parce(Element element) throws ParceException {
    boolean enable = getEnable(element);
    String type = getDriver(element);
    SerialPort port = getSerialPort(element);
    cc = new CdmConfiguration(enable, type, port, new CdmOptions());
  }

  public CdmConfiguration getConfiguration() {
    return cc;
  }

}
