/*
 * Frames, sends and validates packets on the serial port. Each frame is STX (2), the total length,
 * a control byte made of the command, the sequence bit and the device type, then the data, ETX (3)
 * and an XOR checksum. request and requestFrame wrap transact in sendWithRetry and flip the
 * sequence bit only after a successful exchange, so every caller advances this shared state. A
 * reply counts as a NAK when its sequence bit differs from the one sent.
 */
package ru.torteza.hardware.bvr.ebds;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class FrameTransport {
  private final SerialPort port;
  private final int deviceType;
  /**
   * Defaults: five attempts, a random pause below 2000 ms between attempts, and a 1000 ms reply
   * timeout.
   */
  private int retryCount = 5;
  private int maxRetryDelay = 2000;
  private int timeout = 1000;
  /**
   * Low bit of the control byte; it alternates between 0 and 1 with each completed exchange.
   */
  private int sequenceBit = 0;
  private final Logger logger;

  public FrameTransport(SerialPort port, int deviceType, Logger logger) {
    if(port == null) throw new NullPointerException("SerialPort is null");
    if(logger == null) throw new NullPointerException("Logger is null");
    this.deviceType = deviceType;
    this.port = port;
    this.logger = logger;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setMaxRetryDelay(int maxRetryDelay) {
    this.maxRetryDelay = maxRetryDelay;
  }

  public void toggleSequence() {
    sequenceBit ^= 1;
  }

  public byte[] request(int cmd, byte[] data, Integer timeout) throws IOException {
    // A null timeout falls back to the configured default.
    int realTimeout = timeout == null ? this.timeout : timeout;
    // A NAK counts as an error here, so it is retried and finally thrown; the returned payload has
    // the sequence and device bits cleared.
    EbdsReply result = sendWithRetry(cmd + sequenceBit, data, true, true, realTimeout);
    logger.debug("!!" + result);
    sequenceBit ^= 1;
    return result.getData();
  }

  public EbdsReply requestFrame(int cmd, byte[] data, boolean ignoreNak, Integer timeout) throws IOException {
    int realTimeout = timeout == null ? this.timeout : timeout;
    // A NAK is returned in the reply, not retried; ignoreNak only turns on echo detection.
    EbdsReply result = sendWithRetry(cmd + sequenceBit, data, false, ignoreNak, realTimeout);
    sequenceBit ^= 1;
    return result;
  }

  private EbdsReply sendWithRetry(int cmd, byte[] data, boolean errorOnNak, boolean ignoreNak, int timeout) throws IOException {
    IOException error = null;
    // With retryCount 0 no attempt is made, and the final exception has no cause.
    for (int i = 0; i < retryCount; i++) {
      try {
        EbdsReply result = transact(cmd, data, ignoreNak, timeout);
        if (result.isNak() && errorOnNak) {
          throw new IOException("" + result);
        }
        return result;
      }
      catch (IOException e) {
        error = e;
        logger.error("Error on write data ", e);
        // There is no pause after the last attempt, and each delay is drawn afresh from
        // 0..maxRetryDelay-1.
        if ((i + 1) < retryCount) {
          if (maxRetryDelay > 0) {
            try {
              int delay = new Random().nextInt(maxRetryDelay);
              logger.info("Sleep {}ms", delay);
              Thread.sleep(delay);
            }
            catch (InterruptedException e2) {
              // Restores the interrupt flag and abandons the remaining attempts.
              Thread.currentThread().interrupt();
              throw new IOException(e2);
            }
          }
        }
      }
    }
    throw new IOException("Can't send packet", error);
  }

  void write(int cmd, byte[] data, int timeout) throws IOException {
    // Sends without validating the reply: whatever arrives within the timeout is only logged, and
    // the sequence bit is flipped anyway.
    byte[] bytes = buildFrame(cmd + sequenceBit, data);
    port.setTimeout(200);
    logger.info(">>{}", ByteUtil.toHex(bytes));
    port.write(bytes);
    port.setTimeout(timeout);
    byte[] readen = port.tryRead();
    logger.info("<<{}", ByteUtil.toHex(readen));
    sequenceBit ^= 1;
  }
  private EbdsReply transact(int cmd, byte[] data, boolean ignoreNak, int timeout) throws IOException {
    byte[] bytes = buildFrame(cmd, data);

    port.setTimeout(200);
    if (logger.isDebugEnabled()) {
      logger.debug(">>{}", ByteUtil.toHex(bytes));
    }
    // Stale input is discarded so an old reply cannot be read as the answer to this frame.
    port.flush(Flush.RxTx);
    port.write(bytes);
    port.setTimeout(timeout);
    port.read(1, (byte) 2, 20);

    int size = port.readByte();
    // A frame has at least five bytes (STX, length, control, ETX, checksum), and its length must
    // fit in one byte.
    if (size < 5 || size > 254) {
      throw new IOException("Wrong answer len: " + size);
    }

    // The length counts the STX and length bytes already consumed, so size - 2 bytes remain to be
    // read.
    byte[] answer = port.read(size - 2);
    byte[] full = new byte[size];
    full[0] = 2;
    full[1] = ByteUtil.toByte(size);
    System.arraycopy(answer, 0, full, 2, answer.length);
    if (logger.isDebugEnabled()) {
      logger.debug("<<{}", ByteUtil.toHex(full));
    }

    if (full[full.length - 2] != 3) {
      throw new IOException("ETX is not found");
    }

    if (full[full.length - 1] != checksum(full)) {
      throw new IOException("Response CRC is wrong");
    }

    // Bits 1-3 of the control byte must equal the device type.
    if ((full[2] & 0xE) != deviceType) {
      throw new IOException("Wrong DeviceType");
    }

    // A reply identical to the request means the line echoed the frame back.
    if (ignoreNak && Arrays.equals(bytes, full)) {
      throw new IOException("Echo detect");
    }

    // The payload drops ETX and the checksum and starts at the control byte, whose low nibble is
    // cleared so callers see only the reply type; 0x21 and 0x23 both read as 0x20.
    byte[] payload = new byte[answer.length - 2];
    System.arraycopy(answer, 0, payload, 0, payload.length);
    payload[0] = ByteUtil.toByte(payload[0] & 0xF0);
    // Mismatched sequence bits mean the device did not accept this frame.
    boolean nak = (full[2] & 1) != (bytes[2] & 1);
    return new EbdsReply(payload, nak);
  }


  private byte[] buildFrame(int cmd, byte[] data) {
    // Adds five bytes of framing around the data; null data gives a frame with no data.
    byte[] request = new byte[data == null ? 5 : data.length + 5];
    request[0] = 2;
    request[1] = ByteUtil.toByte(request.length);
    request[2] = ByteUtil.toByte(cmd | deviceType);
    if (data != null) {
      System.arraycopy(data, 0, request, 3, data.length);
    }
    request[request.length - 2] = 3;
    request[request.length - 1] = checksum(request);
    return request;
  }

  private byte checksum(byte[] data) {
    byte ret = 0;
    // XOR over the length, control and data bytes; for example 05 and 10 give 0x15, so the empty
    // poll is 02 05 10 03 15.
    for (int i = 1; i < data.length - 2; i++) {
      ret ^= (data[i] & 0xFF);
    }
    return ret;
  }

}
