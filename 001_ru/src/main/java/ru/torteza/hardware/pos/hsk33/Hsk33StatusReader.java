/*
 * Builds a PosPrinterState by asking the printer for four status bytes in order 1 to 4, each
 * request retried on its own. Bits in bytes 2 to 4 choose the state code, and byte 4 can also set
 * the errors flag. Later checks overwrite earlier ones, so the last matching bit wins. A byte that
 * fails validation three times aborts the whole read with an IOException.
 */
package ru.torteza.hardware.pos.hsk33;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;

/**
 * Инкапсулирует получения состояния ПОС принтера
 */
class Hsk33StatusReader implements PosStatusProvider {
  private final BidirectionPort port;
  private final Logger logger;
  public Hsk33StatusReader(BidirectionPort port, Logger logger) {
    if (port == null) throw new IllegalArgumentException("BidirectionPort is null");
    if (logger == null) throw new IllegalArgumentException("Logger is null");
    this.port = port;
    this.logger = logger;
  }

  @Override
  public PosPrinterState readState() throws IOException {
    int statusCode = 0, errors = 0;
    final List status = new LinkedList<Byte>();
    int status1  = queryStatus((byte)1); status.add((byte)status1); logger.debug("status 1={}", status1);
    int status2  = queryStatus((byte)2); status.add((byte)status2); logger.debug("status 2={}", status2);
    // Order matters here. If byte 4 has 0x20 set, the code ends as 1 whatever bytes 2 and 3 said.
    // Byte 3 with both 0x08 and 0x40 set gives 3.
    if ((status2 & 0x04) != 0) statusCode = 2;
    if ((status2 & 0x40) != 0) statusCode = 1;
    int status3  = queryStatus((byte)3); status.add((byte)status3); logger.debug("status 3={}", status3);
    if ((status3 & 0x08) != 0) statusCode = 5;
    if ((status3 & 0x20) != 0) statusCode = -6;
    if ((status3 & 0x40) != 0) statusCode = 3;
    int status4  = queryStatus((byte)4); status.add((byte)status4); logger.debug("status 4={}", status4);
    if ((status4 & 0x08) != 0) errors     |= 1;
    if ((status4 & 0x20) != 0) statusCode  = 1;
    // Only positive codes are logged, so a result of 0 or -6 writes nothing at error level.
    if (statusCode > 0) {
      logger.error("status bytes: {}", ByteUtil.toHexFromList(status));
    }
    return new  PosPrinterState(statusCode, errors);
  }

  private int queryStatus(byte code) throws IOException {
    int status = 0, attempt = 3;
    while (attempt-- > 0) {
      port.write((byte)0x10, (byte)4, code);
      status = port.readByte();
      // The OR with 0x6C equals 126 only when bits 0x12 are set and bits 0x01 and 0x80 are clear.
      // So 0x12 passes, while 0x13 and 0x92 fail and cause another request.
      if ((status | 0x6C) == 126) {
        return status;
      }
    }
    throw new IOException("Wrong format. Byte number " + code + ", Answer " + Integer.toHexString(status));
  }
}
