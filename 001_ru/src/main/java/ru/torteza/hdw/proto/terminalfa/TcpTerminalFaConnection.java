/*
 * Performs the same framed exchange as the serial connection, but over a fresh TCP connection for
 * each attempt. open and close do nothing because exchange creates its own TcpPort, connects it
 * per attempt and closes it in finally, even when a result is returned. Up to three attempts run
 * back to back, and the last IOException becomes the cause of the final failure.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.TcpPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartSequenceParser;

class TcpTerminalFaConnection implements TerminalFaConnection {
  private final String host;
  private final int port;
  private final Logger logger;

  /**
   * Arguments are checked up front, so a bad endpoint fails when the object is built rather than
   * on the first exchange; ports above 65000 are rejected.
   */
  public TcpTerminalFaConnection(String host, int port, Logger logger) {
    if (host == null || host.isEmpty()) {
      throw new IllegalArgumentException("Wrong host: " + host);
    }
    if (port <= 0 || port > 65000) {
      throw new IllegalArgumentException("Wrong port: " + port);
    }
    if (logger == null) {
      throw new IllegalArgumentException("Logger is null: " + port);
    }
    this.host = host;
    this.port = port;
    this.logger = logger;
  }

  @Override
  public void open() throws IOException {
    // NOP
  }

  @Override
  public void close() {
    // NOP
  }

  @Override
  public RawResult exchange(int command, byte[] data, MessageLengthChecker lengthChecker)
          throws IOException {
    final byte[] frame = FrameCodec.buildFrame(command, data);
    IOException lastError = null;
    TcpPort port = new TcpPort(host, this.port);
    // A fixed three attempts; unlike the serial path, there is no pause between them.
    for (int i = 0; i < 3; i++) {
      try {
        port.connect();
        if (logger.isDebugEnabled()) {
          logger.debug(">>{}", ByteUtil.toHex(frame));
        }
        port.write(frame);

        byte[] head = port.readUntil(new StartSequenceParser(FrameCodec.header, 4));

        // Число байт в поле данных Dat + 2 байта CRC
        int realDataLength = ByteUtil.BigEndianUtil.readBigEndianInt(head, 2, 2);
        // Header bytes 2-3 give the length, big-endian; only 1..1024 is accepted, and anything
        // else fails this attempt.
        if (realDataLength < 1 || (realDataLength > 1024)) {
          throw new IOException("Len has wrong value, header: " + ByteUtil.toHex(head));
        }

        // Данные
        byte[] body = port.read(realDataLength + 2);

        byte[] answer = new byte[realDataLength + 6];
        System.arraycopy(head, 0, answer, 0, head.length);
        System.arraycopy(body, 0, answer, head.length, body.length);

        if (logger.isDebugEnabled()) {
          logger.debug("<<{}", ByteUtil.toHex(answer));
        }
        if (!FrameCodec.verifyCrc(answer)) {
          throw new IOException("Wrong CRC: " + ByteUtil.toHex(answer));
        }
        // Status byte 0 means success, and the payload is the answer minus the 4 header bytes, the
        // status byte and the 2 CRC bytes. Otherwise the reply must be 8 bytes, with the error
        // code at index 5.
        if (answer[4] == 0x00) {
          lengthChecker.checkLength(answer);
          data = new byte[answer.length - 7];
          System.arraycopy(answer, 5, data, 0, data.length);
          return new RawResult(0, data);
        } else {
          if (answer.length != 8) {
            throw new IOException("Wrong error answer: " + ByteUtil.toHex(answer));
          }
          return new RawResult(ByteUtil.toUnsignedInt(answer[5]), null);
        }
      } catch (IOException e) {
        logger.error("Error on I/O", e);
        lastError = e;
      } finally {
        // This also runs after a return, so each attempt closes its socket whether it succeeded or
        // not.
        port.close();
      }
    }
    throw new IOException("Can't send packet", lastError);
  }
}
