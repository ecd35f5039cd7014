/*
 * Port kinds; PortScanner tags and creates only the first three.
 */
package ru.torteza.io;

public enum PortType {
  SerialPort, ParallelPort, UsbPort, EthPort;
}
