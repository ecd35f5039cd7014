/*
 * Handles serial framing for the protocol. A command code and optional data are wrapped in a frame
 * with a start byte, a length byte and a trailing CRC; the frame is sent, and the reply is read,
 * checked and stripped down to its payload. exchangeCommand and exchangeCommandWithData pick the
 * short or long frame layout. exchangeFrame runs the send and receive loop and reopens the port
 * between failed attempts. The fields retryCount, timeout and retryDelay apply to every exchange,
 * and init replaces their defaults.
 */
package ru.torteza.hardware.proto.id003;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flow;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class Id003Transport extends SerialConnector {
  /**
   * sendInit writes these bytes as given. They bypass exchangeFrame, so no reply is read or
   * checked.
   */
  private static final byte[] initSequence = { (byte) 0xFC, 5, 0x50, (byte) 0xAA, 5 };
  private int retryCount = 5;
  private int timeout = 4000;
  private int retryDelay = 300;

  public Id003Transport(SerialPort port, Logger logger) {
    super(port, logger);
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setRetryDelay(int retryDelay) {
    this.retryDelay = retryDelay;
  }

  @Override
  protected void configure(SerialPort port) throws IOException {
    port.setFlow(Flow.None);
  }

  @Override
  protected void init() {
    // Sets one attempt, no delay and a timeout of 100, replacing the field defaults of 5 attempts,
    // a delay of 300 and a timeout of 4000.
    setRetryCount(1);
    setRetryDelay(0);
    setTimeout(100);
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void sendInit() throws IOException {
    port.write(initSequence);
  }

  public final byte[] exchangeCommand(int cmd) throws IOException {
    return exchangeCommandWithData(cmd, null);
  }

  public final byte[] exchangeCommandWithData(int cmd, byte[] data)
      throws IOException {

    // Any bit within 0xF0000 selects the long frame, so 0xF001A is sent long and 0x11 is sent
    // short.
    return exchangeFrame(((cmd & 0xF0000) != 0) ? buildLongFrame(cmd, data)
        : buildShortFrame(cmd, data));
  }

  public final byte[] exchangeFrame(byte[] frame) throws IOException {
   IOException error = null;
    for (int n = 0; n < retryCount; n++) {
      try {
       if (logger.isDebugEnabled())
          logger.debug(">>{}", ByteUtil.toHex(frame));
        // Flushing both directions before each write drops bytes left over from an earlier
        // exchange, so the read below sees only the reply to this frame.
        port.flush(Flush.RxTx);
        port.setTimeout(timeout);
        port.write(frame);

        byte[] response = port.read(new StartByteParser((byte) 0xFC, 5));
        // Byte 1 gives the full reply length, counting the start byte and the CRC. A value under 5
        // is rejected, and a value over 5 makes the remaining bytes be read and joined to the
        // head.
        int len = ByteUtil.toUnsignedInt(response[1]);
        if (len < 5)
          throw new IOException("Wrong answer len: " + len);
        if (len > 5) {
          byte[] tail = port.read(len - response.length);
          byte[] t = new byte[len];
          System.arraycopy(response, 0, t, 0, response.length);
          System.arraycopy(tail, 0, t, response.length, tail.length);
          response = t;
        }
        if (logger.isDebugEnabled())
          logger.debug("<<{}", ByteUtil.toHex(response));

        // A bad CRC pauses for 20 ms and then throws into the retry path below.
        if (!isCrcValid(response)) {
          Thread.sleep(20);
          throw new IOException("Wrong response CRC: " + ByteUtil.toHex(response));
        }

        // If byte 2 of the reply is 0xF0, the reply has the long header, so its payload starts at
        // byte 4 instead of byte 2.
        int adrlen = (response[2] == (byte) 0xF0) ? 4 : 2;
        // Payload code 0x4A throws and is retried like any other failure. Code 0x4B returns null
        // at once, which Id003Client turns into result code -3.
        if (response[adrlen] == 0x4A) {
          logger.info(">> {}", ByteUtil.toHex(frame));
          logger.info("  << {}", ByteUtil.toHex(response));
          throw new IOException("Wrong request CRC: " + ByteUtil.toHex(frame)
              + "->" + ByteUtil.toHex(response));
        } else if (response[adrlen] == 0x4B) {
          return null;
        }
        // The payload runs from its start up to just before the two CRC bytes, so a 7-byte short
        // reply yields 3 bytes.
        byte[] result = new byte[response.length - adrlen - 2];
        System.arraycopy(response, adrlen, result, 0, result.length);
        if (logger.isDebugEnabled())
          logger.debug("||{}", ByteUtil.toHex(result));
        return result;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        port.close();
      } catch (IOException e) {
       error = e;
        logger.error("Attempt {} error {}", n, e.getMessage());
        // When attempts remain, the method waits retryDelay, then closes and reopens the port. A
        // failed reopen is ignored and the next attempt runs anyway, while an interrupt during the
        // wait ends the loop.
        if (n + 1 < retryCount)
          try {
            Thread.sleep(retryDelay);
            close();
            open();
          } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            break;
          } catch (IOException e1) {
          }
      }
    }
    // Reached once no attempt succeeds. The cause is the last IOException, or null if retryCount
    // is 0 or less and no attempt ran.
    throw new IOException("Невозможно послать пакет!", error);
  }

  /**
   * The frame is 0xFC, the total length, the code, the data and two CRC bytes, which makes 5 bytes
   * when there is no data.
   */
  private static byte[] buildShortFrame(int code, byte[] data) {
    byte[] frame = new byte[5 + ((data != null) ? data.length : 0)];
    frame[0] = (byte) 0xFC;
    frame[1] = ByteUtil.toByte(frame.length);
    frame[2] = ByteUtil.toByte(code);
    if (data != null)
      System.arraycopy(data, 0, frame, 3, data.length);
    writeCrc(frame);
    return frame;
  }

  /**
   * Same as the short frame, except that 0xF0 and 0x20 come before the code, which makes 7 bytes
   * when there is no data.
   */
  private static byte[] buildLongFrame(int code, byte[] data) {
    byte[] frame = new byte[7 + ((data != null) ? data.length : 0)];
    frame[0] = (byte) 0xFC;
    frame[1] = ByteUtil.toByte(frame.length);
    frame[2] = (byte) 0xF0;
    frame[3] = (byte) 0x20;
    frame[4] = ByteUtil.toByte(code);
    if (data != null)
      System.arraycopy(data, 0, frame, 5, data.length);
    writeCrc(frame);
    return frame;
  }

  static void writeCrc(byte[] frame) {
    int crc = crc16(frame);
    ByteUtil.LittleEndianUtil.writeBigEndian(crc, 2, frame, frame.length - 2);
  }

  /**
   * The low CRC byte must sit at length-2 and the high byte at the last position. Buffers shorter
   * than 5 bytes fail.
   */
  static boolean isCrcValid(byte[] buf) {
    if (buf.length < 5)
      return false;
    int crc = crc16(buf);
    byte l = ByteUtil.toByte(crc);
    byte h = ByteUtil.toByte(crc >> 8);
    return (buf[buf.length - 2] == l && buf[buf.length - 1] == h);
  }

  /**
   * A reflected CRC-16 with polynomial 0x8408 and initial value 0, computed over every byte except
   * the last two, which are the CRC slot. Arrays under 2 bytes give 0.
   */
  static int crc16(byte[] data) {
    int crc = 0;
    if (data.length < 2)
      return crc;
    for (int n = 0; n < data.length - 2; n++) {
      crc ^= 0xFF & data[n];
      for (int i = 0; i < 8; i++) {
        if (((crc) & 0x01) != 0)
          crc = (crc >> 1) ^ 0x8408;
        else
          crc >>= 1;
      }
    }
    return crc;
  }
}
