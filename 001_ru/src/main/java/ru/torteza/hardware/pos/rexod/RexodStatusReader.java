/*
 * Reads the rexod printer state from a two-byte reply, trying up to three times. Each attempt
 * clears both port buffers, sends the request and maps the reply to a PosPrinterState. Only an
 * IOException triggers a retry, and after three failures the last one is thrown. lastState keeps
 * each reader's previous reply, so an unchanged state is not logged again.
 */
package ru.torteza.hardware.pos.rexod;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flush;

/**
 * Инкапсулирует получения состояния ПОС принтера
 */
class RexodStatusReader implements PosStatusProvider {
  private final BidirectionPort port;
  private final Logger logger;
  private byte[] lastState;

  public RexodStatusReader(BidirectionPort port, Logger logger) {
    if (port == null) throw new IllegalArgumentException("Port is not set");
    if (logger == null) throw new IllegalArgumentException("Logger is not set");
    this.port = port;
    this.logger = logger;
  }

  @Override
  public PosPrinterState readState() throws IOException {
    IOException lastException = null;
    for (int attempt = 0; attempt < 3; ++attempt) {
      try {
        // Flushing first keeps leftover bytes from an earlier exchange from being taken as this
        // reply.
        port.flush(Flush.RxTx);
        port.write((byte) 0x1B, (byte) 0x48);
        final byte[] status = port.read(2);
        // On the first call lastState is null, so the first reply is always logged.
        if (!Arrays.equals(status, lastState)) {
          logger.info("Last state: {}", ByteUtil.toHex(status));
          lastState = status;
        }
        int errorCode;
        // For example, reply 0x35 0x34 gives code 5 and errors 1. Any second byte other than 0x30,
        // 0x31, 0x32 or 0x34, such as 0x33, gives -7.
        if(status[1] == 0x30)  errorCode = 0;
        else if(status[1] == 0x31)  errorCode = 1;
        else if(status[1] == 0x32)  errorCode = 2;
        else if(status[1] == 0x34)  errorCode = 5;
        else errorCode = -7;
        int errors = 0x00;
        if (status[0] == 0x35) errors = 1;

        return new PosPrinterState(errorCode, errors);
      } catch (IOException e) {
        lastException = e;
      }
    }
    //noinspection ConstantConditions
    throw lastException;
  }
}
