/*
 * Discovers port names through native scans and maps a name to a PortType or a concrete Port.
 * scan() runs the serial, parallel and USB native scans in that order, passes each list through
 * filter(), and tags the survivors with their type; the per-type scan methods do the same for one
 * kind. filter() drops names matching a deny list in a system property, so that property affects
 * every scanning method. getType() and createPort() rescan on each call, while suggestType() only
 * matches name patterns and makes no native call.
 */
package ru.torteza.io;

import java.util.LinkedList;
import java.util.List;

import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class PortScanner extends NativeLoader {
  //////////////////////////////////////////////////////////////////
  //
  // Нативные методы
  //
  private native static String[] scanSerialNative();

  private native static String[] scanParallelNative();

  private native static String[] scanUsbNative();

  private native static String serialNameNative();

  private native static String parallelNameNative();


  //////////////////////////////////////////////////////////////////
  //
  // Сканнер портов
  //
  public static PortDescriptor[] scan() {
    // A null or empty native list is skipped, and no fallback name is added here, unlike
    // scanSerial and scanParallel.
    List<PortDescriptor> result = new LinkedList<PortDescriptor>();
    String[] serialSource = scanSerialNative();
    if (serialSource != null && serialSource.length > 0)
      for (String sp : filter(serialSource)) result.add(new PortDescriptor(sp, PortType.SerialPort));
    String[] parallelSource = scanParallelNative();
    if (parallelSource != null && parallelSource.length > 0)
      for (String pp : filter(parallelSource)) result.add(new PortDescriptor(pp, PortType.ParallelPort));
    String[] usbSource = scanUsbNative();
    if (usbSource != null && usbSource.length > 0)
      for (String pp : filter(usbSource)) result.add(new PortDescriptor(pp, PortType.UsbPort));
    return result.toArray(new PortDescriptor[result.size()]);
  }

  /**
   * When the native scan finds nothing, returns one element holding the default name from
   * serialNameNative(), unfiltered; a non-empty list that the deny filter empties stays empty.
   */
  public static String[] scanSerial() {
    String[] serialSource = scanSerialNative();
    if (serialSource != null && serialSource.length > 0)
      return filter(serialSource);
    else {
      return new String[]{serialNameNative()};
    }
  }

  public static String[] scanParallel() {
    String[] parallelSource = scanParallelNative();
    if (parallelSource != null && parallelSource.length > 0)
      return filter(parallelSource);
    else {
      return new String[]{parallelNameNative()};
    }
  }

  /**
   * No default name for USB: a null native result becomes an empty array.
   */
  public static String[] scanUsb() {
    String[] usbSource = scanUsbNative();
    return usbSource != null ? filter(usbSource) : new String[0];
  }

  /***
   * Получить тип порта по его имени (нативная реализация)
   */
  public static PortType getType(String name) {
    // Runs a full scan on every call and needs an exact name match; an unknown, null or empty name
    // gives null.
    if (name == null || name.isEmpty()) return null;
    PortDescriptor[] pds = scan();
    for (PortDescriptor pd : pds)
      if (pd.getName().equals(name))
        return pd.getType();
    return null;
  }

  /***
   * Фильтр порта по системной перемнной 'ralriro.hdw.port.deny'
   */
  private static String[] filter(String[] source) {
    // The property holds comma-separated fragments; a name containing any fragment is dropped, so
    // ttyS1 removes both /dev/ttyS1 and /dev/ttyS10. Without the property the source array itself
    // is returned.
    String portFilterSource = System.getProperty("ralriro.hdw.port.deny");
    if (portFilterSource == null || portFilterSource.isEmpty()
        || source == null || source.length == 0) return source;
    List<String> res = new LinkedList<String>();
    String[] filterSource = portFilterSource.split(",");
    for (String s : source) {
      boolean denied = false;
      for (String part : filterSource) {
        if (s.contains(part)) {
          denied = true;
          break;
        }
      }
      if (!denied) res.add(s);
    }
    return res.toArray(new String[res.size()]);
  }

  /***
   * Метод предлагает тип порта, исходя из регулярный выражений для типового названия порта
   */
  public static PortType suggestType(String portName) {
    // The first matching pattern decides. COM and LPT need a number starting with 1-9, so COM10
    // matches and COM0 does not.
    if (portName == null || portName.isEmpty()) return null;
    // COM[1-9][0-9]?
    if (portName.matches("^COM[1-9]+[0-9]?$")) return PortType.SerialPort;
    // /dev/ttyS[0-9]
    if (portName.matches("^/dev/ttyS[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyD[0-9]
    if (portName.matches("^/dev/ttyD[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyUSB[0-9]
    if (portName.matches("^/dev/ttyUSB[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyMP[0-9]
    if (portName.matches("^/dev/ttyMP[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyACM[0-9]
    if (portName.matches("^/dev/ttyACM[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyF[0-9]
    if (portName.matches("^/dev/ttyF[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ttyM[0-9]
    if (portName.matches("^/dev/ttyM[0-9]{1,2}$")) return PortType.SerialPort;
    // /dev/ralriro
    if (portName.matches("^/dev/ralriro/.*$")) return PortType.SerialPort;
    // /dev/serial/by-path
    if (portName.matches("^/dev/serial/by-path/.*$")) return PortType.SerialPort;
    // /dev/serial/by-id
    if (portName.matches("^/dev/serial/by-id/.*$")) return PortType.SerialPort;
    // LPT[1-9][0-9]?
    if (portName.matches("^LPT[1-9]+[0-9]?$")) return PortType.ParallelPort;
    // /dev/lp[0-9]
    if (portName.matches("^/dev/lp[0-9]{1,2}$")) return PortType.ParallelPort;
    // /dev/usb/lp
    if (portName.matches("^/dev/usb/lp[0-9]{1,2}$")) return PortType.UsbPort;
    // serial VCOM
    if ("VCOM1".equals(portName)) return PortType.SerialPort;
    // Fixed virtual device names are matched exactly, not by pattern.
    if ("/dev/ttyVS0".equals(portName)) return PortType.SerialPort;
    // parallel VLPT
    if ("VLPT1".equals(portName)) return PortType.ParallelPort;
    if ("/dev/vlp0".equals(portName)) return PortType.ParallelPort;
    // else
    return null;
  }


  //////////////////////////////////////////////////////////////////
  //
  // Дополнитлеьно
  //
  public static Port createPort(String portName) {
    // The type comes from getType, so only names found by the current scan get a port; an unknown
    // name or EthPort returns null.
    PortType type = getType(portName);
    if (type == PortType.ParallelPort)
      return new ParallelPort(portName);
    else if (type == PortType.SerialPort)
      return new SerialPort(portName);
    else if (type == PortType.UsbPort)
      return new UsbPort(portName);
    else
      return null;
  }
}
