/*
 * Shared helpers for POS implementation factories that turn a Properties map into device settings:
 * POS options with defaults, a serial port, a storage directory and a URI. Missing required values
 * and parse errors surface as PosCreatingException, except in getPosProperties.
 */
package ru.torteza.pos.impl;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.pos.ImplementationFactory;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosProperties;

public abstract class AbstractImplementationFactory implements ImplementationFactory {

  private final Logger log = LoggerFactory.getLogger("ru.torteza.pos.impl.AbstractImplementationFactory");

  protected PosProperties getPosProperties(Properties props) throws PosCreatingException {
    // Defaults apply per key: model 'generic', contact and contactless true, close-day time 2200
    // and position 2; a non-numeric value for a number here throws NumberFormatException
    // unwrapped.
    return new PosProperties(
            props.getProperty("model", "generic"),
            Boolean.parseBoolean(props.getProperty("contact", "true")),
            Boolean.parseBoolean(props.getProperty("contactless", "true")),

            Integer.parseInt(props.getProperty("close-day.time", "2200")),
            Integer.parseInt(props.getProperty("position", "2"))
    );
  }

  /**
   * Settings layer up: the name alone uses defaultSpeed, name and speed use that speed, and once
   * data bits are given the stop bits and parity are read too.
   */
  protected SerialPort getSerialPort(Properties props, int defaultSpeed) throws PosCreatingException {
    try {
      String portName = props.getProperty("port.name");
      if (portName == null || portName.trim().isEmpty()) {
        throw new PosCreatingException("Port name is required");
      }

      String speed = props.getProperty("port.speed");
      if (speed == null || speed.trim().isEmpty()) {
        return new SerialPort(portName, new SerialParams(defaultSpeed));
      }

      int s = Integer.parseInt(props.getProperty("port.speed"));
      String dataBits = props.getProperty("port.data.bits");
      if (dataBits == null || dataBits.trim().isEmpty()) {

        return new SerialPort(portName, new SerialParams(s));
      }

      DataBits dataBitsEnum = DataBits.value(dataBits);
      StopBits stopBitsEnum = StopBits.value(props.getProperty("port.stop.bits"));
      String parity = props.getProperty("port.parity");
      Parity parityEnum = null;
      // Parity must equal an enum constant name exactly, case included; an absent or unknown value
      // leaves parityEnum null and fails below.
      for (Parity p : Parity.values()) {
        if (p.name().equals(parity)) {
          parityEnum = p;
        }
      }

      if (parityEnum == null) {
        throw new PosCreatingException("Port parity is required");
      }

      return new SerialPort(portName, new SerialParams(s, dataBitsEnum, stopBitsEnum, parityEnum));

    } catch (NumberFormatException e) {
      throw new PosCreatingException(e);
    }
  }

  /**
   * Проверка/создание персистенции состояния устройства.
   *
   * @param posDataPath путь для персистенции
   * @return true в случае успеха, иначе false
   */
  protected boolean prepareStorage(File posDataPath) {
    // An existing path counts as ready only if it is a directory; a missing one is created with
    // any parents, and a failed creation is logged and reported as false.
    if (!posDataPath.exists()) {
      if (!posDataPath.mkdirs()) {
        log.error("Can't create {}", posDataPath.getAbsolutePath());
        return false;
      }
    } else {
      return posDataPath.isDirectory();
    }
    return true;
  }

  protected URI getUri(Properties props) throws PosCreatingException {
    String uri = props.getProperty("url", "");
    uri = uri.trim();
    // Whitespace-only values are treated as unset, since the value is trimmed first.
    if (uri.isEmpty()) {
      throw new PosCreatingException("Param 'url' is not set");
    }

    try {
      return new URI(uri);
    } catch (URISyntaxException e) {
      throw new PosCreatingException(e);
    }
  }
}
