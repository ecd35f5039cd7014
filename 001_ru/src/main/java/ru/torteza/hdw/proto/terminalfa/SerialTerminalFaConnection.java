/*
 * Sends one framed command over a serial port and reads back a single reply, retrying on I/O
 * failure. exchange builds the frame once. Each attempt then flushes the port, writes the frame,
 * reads a 4-byte header and the body whose length it gives, checks the CRC, and splits success
 * replies from error replies. A failed attempt pauses, then closes and reopens the port before the
 * next one. open and close only pass through to the port.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartSequenceParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class SerialTerminalFaConnection implements TerminalFaConnection {
  private SerialPort port;
  private Logger logger;
  /**
   * Read timeout, applied to the port at the start of every exchange; it is 3 s when retries are
   * off.
   */
  private int timeoutMillis = 10_000;
  private int retryCount = 3;
  private int retryDelayMillis = 250;

  /**
   * noRetries drops to a single attempt with the shorter timeout, so a failure surfaces after one
   * 3 s wait instead of up to three 10 s waits.
   */
  public SerialTerminalFaConnection(SerialPort port, Logger logger, boolean noRetries) {
    this.port = port;
    this.logger = logger;
    if (noRetries) {
      retryCount = 1;
      timeoutMillis = 3_000;
    }
  }

  @Override
  public void open() throws IOException {
    port.open();
  }

  @Override
  public void close() {
    port.close();
  }

  @Override
  public RawResult exchange(final int command, byte[] data, MessageLengthChecker lengthChecker)
          throws IOException {
    final byte[] frame = FrameCodec.buildFrame(command, data);
    port.setTimeout(timeoutMillis);
    IOException lastError = null;
    for (int i = 0; i < retryCount; i++) {
      try {
        // Discard stale bytes in both directions so that a late reply from an earlier attempt is
        // not read as this one's answer.
        port.flush(Flush.RxTx);
        if (logger.isDebugEnabled()) {
          logger.debug(">>{}", ByteUtil.toHex(frame));
        }
        port.write(frame);

        byte[] head = port.read(new StartSequenceParser(FrameCodec.header, 4));

        // Число байт в поле данных Dat + 2 байта CRC
        int realDataLength = ByteUtil.BigEndianUtil.readBigEndianInt(head, 2, 2);
        // Header bytes 2-3 hold the length, big-endian; values outside 1..1024 fail the attempt
        // and lead to a retry.
        if (realDataLength < 1 || (realDataLength > 1024)) {
          throw new IOException("Len has wrong value, header: " + ByteUtil.toHex(head));
        }

        // Данные
        byte[] body = port.read(realDataLength + 2);

        // Header plus body gives length + 6 bytes. With a length of 3, the body is 5 bytes and the
        // answer 9: index 4 is the status byte, 5-6 the data and 7-8 the CRC.
        byte[] answer = new byte[realDataLength + 6];
        System.arraycopy(head, 0, answer, 0, head.length);
        System.arraycopy(body, 0, answer, head.length, body.length);

        if (logger.isDebugEnabled()) {
          logger.debug("<<{}", ByteUtil.toHex(answer));
        }
        if (!FrameCodec.verifyCrc(answer)) {
          throw new IOException("Wrong CRC: " + ByteUtil.toHex(answer));
        }
        if (answer[4] == 0x00) {
          lengthChecker.checkLength(answer);
          // The payload drops the 4 header bytes, the status byte and the 2 trailing CRC bytes,
          // hence length minus 7.
          data = new byte[answer.length - 7];
          System.arraycopy(answer, 5, data, 0, data.length);
          return new RawResult(0, data);
        } else {
          // An error reply must be exactly 8 bytes: header, status, one error code at index 5, and
          // CRC.
          if (answer.length != 8) {
            throw new IOException("Wrong error answer: " + ByteUtil.toHex(answer));
          }
          return new RawResult(ByteUtil.toUnsignedInt(answer[5]), null);
        }
      } catch (IOException e) {
        logger.error("IO error: cmd={}, {}", ByteUtil.formatHexInts(command), e.getMessage());
        lastError = e;
      }
      // Sleep only between attempts. An interrupt restores the thread's flag, and the remaining
      // attempts still run.
      if (i < (retryCount - 1)) {
        try {
          Thread.sleep(retryDelayMillis);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      // The port is reopened after every failed attempt, including the last, so it is left open
      // for later calls.
      port.close();
      port.open();
    }
    throw new IOException("Can't send packet", lastError);
  }

}
