/*
 * Answers identity queries for the rexod printer. The model code is the constant 1 and causes no
 * port traffic. Model name and firmware each send a query that differs only in its function byte.
 */
package ru.torteza.hardware.pos.rexod;

import java.io.IOException;

import ru.torteza.hardware.pos.PrinterIdentity;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartEndParser;

class RexodInfoReader implements PrinterIdentity {
  private final BidirectionPort port;

  public RexodInfoReader(BidirectionPort port) {
    this.port = port;
  }

  @Override
  public int readModelCode() throws IOException {
    return 1;
  }

  @Override
  public String readModelName() throws IOException {
    return queryText((byte) 0x43);
  }

  @Override
  public String readVersion() throws IOException {
    return queryText((byte) 0x41);
  }

  private String queryText(byte func) throws IOException {
    port.write((byte) 0x1B, (byte) 0x51, func);
    // The reply is a frame delimited by bytes 2 and 3. The text is cut from index 2 with bound
    // frame.length - 4, which leaves the framing bytes out.
    byte[] frame = port.read(new StartEndParser((byte) 2, (byte) 3, 0));
    return ByteUtil.AsciiUtil.toAscii(ByteUtil.copyRange(frame, 2, frame.length - 4));
  }
}
