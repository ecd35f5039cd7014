/*
 * Reads and writes the sensor entry of the hardware configuration group as a DOM element. parce
 * turns the active, driver and port attributes into a SnrConfiguration. generate writes the held
 * configuration back as the same attributes. Options are never written and are always parsed as a
 * new empty SensorOptions.
 */
package ru.torteza.hdw.dev.sensors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.torteza.config.BaseSection;
import ru.torteza.config.ParceException;
import ru.torteza.io.Port;
import ru.torteza.io.PortScanner;
import ru.torteza.io.PortType;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.io.usb.UsbPort;

public class SnrSection extends BaseSection {

  private SnrConfiguration conf;

  public SnrSection() {
  }

  public SnrSection(SnrConfiguration conf) {
    if (conf == null) {
      throw new NullPointerException("SensorConfiguration is null");
    }
    this.conf = conf;
  }

  @Override
  public String getGroup() {
    return "hardware";
  }

  @Override
  public String getKey() {
    return "sensor";
  }

  @Override
  public void parce(Element element) throws ParceException {
    boolean enable = getEnable(element);
    String driver = getDriver(element);
    Port port = getPort(element);
    conf = new SnrConfiguration(enable, driver, port, new SensorOptions());
  }

  protected String getDriver(Element element) {
    return element.getAttribute("driver");
  }

  protected boolean getEnable(Element element) {
    // true is passed to readBoolean as the default for the active attribute.
    return readBoolean(element.getAttribute("active"), true);
  }

  @Override
  public Node generate(Document doc) {
    // With no configuration set, nothing is written and null is returned.
    if (conf != null) {
      Element root = doc.createElement(getKey());
      root.setAttribute("active", Boolean.toString(conf.isEnable()));
      root.setAttribute("driver", conf.getDriver());
      if (conf.getPort() != null) {
        root.setAttribute("port", conf.getPort().asStr());
      }
      return root;
    }
    return null;
  }

  public SnrConfiguration getConfiguration() {
    return conf;
  }

  protected Port getPort(Element element) throws ParceException {
    String port = element.getAttribute("port");
    // A missing attribute gives an empty string from getAttribute, so no port is configured.
    if (port.isEmpty()) {
      return null;
    }
    // Only the matching ignores case: /dev/ttyS0:9600,8,1,none splits into the name /dev/ttyS0 and
    // the parameters 9600, 8, 1 and none, each keeping its original case.
    if (port.toLowerCase().matches("[a-z0-9/]+:\\d+,\\d,\\d,(none|odd|even|mark|space)")) {
      String[] paths = port.split(":");
      String[] pr = paths[1].split(",");
      if (PortScanner.suggestType(paths[0]) != PortType.SerialPort) {
        throw new ParceException("Wrong port type, needs serial " + paths[0]);
      }
      return new SerialPort(paths[0], new SerialParams(Integer.parseInt(pr[0]),
                                                       DataBits.value(pr[1]),
                                                       StopBits.value(pr[2]),
                                                       Parity.valueOf(pr[3])));
    } else {
      // Any other string is a parallel port if PortScanner says so; otherwise it is taken as USB.
      PortType pt = PortScanner.suggestType(port);
      if (pt == PortType.ParallelPort) {
        return new ParallelPort(port);
      } else {
        return new UsbPort(port);
      }
    }
  }

}
