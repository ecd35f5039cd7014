/*
 * Frames one command, runs the link handshake over the serial port and decodes the reply into a
 * RawResult. exchange does the work: it sends ENQ and waits for ACK, sends the frame and waits for
 * ACK, then waits for the device's ENQ, answers ACK and reads the reply frame. It checks the
 * reply's CRC and command echo before sending a final ACK or NAK. The request overloads only fill
 * in defaults (no data or a one-byte argument, and a 1 s reply timeout), and parseAnswer cuts
 * fixed fields out of the reply body.
 */
package ru.torteza.hardware.bdm.f5x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartSequenceParser;
import ru.torteza.io.TokenSource;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class Protocol
{

   private static final TokenSource hexFormatter = new FrameTokenProvider();

   /**
    * Loaded during class initialisation; ResourceBundle.getBundle throws MissingResourceException
    * if the negative bundle is absent, and class loading then fails.
    */
   private static final ResourceBundle messages = ResourceBundle.getBundle(Protocol.class.getPackage().getName() + ".negative");

   /**
    * Each control code is a two-byte pair, 0x10 followed by the code; buildFrame writes the same
    * STX pair and the 0x10 0x3 trailer inline.
    */
   private static final byte[] ACK = {0x10, 0x6};
   private static final byte[] NAK = {0x10, 0x15};
   private static final byte[] ENQ = {0x10, 0x5};
   private static final byte[] STX = {0x10, 0x2};

   private final SerialPort port;
   private final Logger logger;

   public Protocol(final SerialPort port, final Logger logger)
   {
      this.port = port;
      this.logger = logger;
   }

   /**
    * A frame is the STX pair, a zero byte, the body length, the body, the 0x10 0x3 pair and then
    * the CRC with its low byte first, so it is 8 bytes longer than the body. For example, a
    * command without data has a 3-byte body and an 11-byte frame. The length byte keeps only the
    * low eight bits of the body size.
    */
   private static byte[] buildFrame(final int command, final byte[] data)
   {
      final byte[] body = buildBody(command, data);
      final byte[] frame = new byte[8 + body.length];
      frame[0] = 0x10;
      frame[1] = 0x2;
      frame[2] = 0x0;
      frame[3] = ByteUtil.truncateToByte(body.length);
      System.arraycopy(body, 0, frame, 4, body.length);
      frame[frame.length - 4] = 0x10;
      frame[frame.length - 3] = 0x3;
      // The CRC is computed after the trailer is written, because crc16 covers everything from
      // index 2 through the trailer.
      final int crc = crc16(frame);
      frame[frame.length - 2] = ByteUtil.truncateToByte(crc);
      frame[frame.length - 1] = ByteUtil.truncateToByte(crc>>8);
      return frame;
   }

   /**
    * Without data the body is 0, the command and 0x1c. With data it is 0x60, the command, the data
    * length, the data and 0x1c, so 13 bytes of init data give a 17-byte body. Either way the
    * command sits at body index 1, which is frame index 5, the byte exchange compares with the
    * reply.
    */
   private static byte[] buildBody(final int command, final byte[] data)
   {
      final byte[] body;
      if (data == null || data.length <= 0)
      {
         body = new byte[3];
         body[0] = 00;
         body[1] = ByteUtil.truncateToByte(command);
      }
      else
      {
         body = new byte[4 + data.length];
         body[0] = ByteUtil.truncateToByte(0x60);
         body[1] = ByteUtil.truncateToByte(command);
         body[2] = ByteUtil.truncateToByte(data.length);
         System.arraycopy(data, 0, body, 3, data.length);
      }
      body[body.length - 1] = 0x1c;
      return body;
   }

   /**
    * Recomputes the CRC over the received frame and compares it with the last two bytes, low byte
    * first; this works because full is reassembled in the same layout as a sent frame.
    */
   private static boolean checkCrc(final byte[] frame)
   {
      final int crc = crc16(frame);
      return frame[frame.length - 2] == ByteUtil.truncateToByte(crc)
             && frame[frame.length - 1] == ByteUtil.truncateToByte(crc>>8);

   }

   // reflected CRC-16 (polynomial 0x8408) over the frame without the two leading and two trailing bytes
   private static int crc16(final byte[] frame)
   {
      int crc = 0x0000;
      for (int i = 2; i < frame.length - 2; ++i)
      {
         // Each byte is XORed into the low eight bits and then shifted out least significant bit
         // first; masking with 0xFF stops negative bytes from sign-extending into the high bits.
         crc ^= (0x00FF & frame[i]);
         for (int j = 0; j < 8; ++j)
         {
            if ((crc & 0x0001) > 0)
            {
               crc = (crc >> 0x01) ^ 0x8408;
            }
            else
            {
               crc = crc >> 0x01;
            }
         }
      }
      return crc;
   }


   public RawResult request(final int cmd) throws IOException
   {
      return request(cmd, null);
   }

   public RawResult request(final int cmd, final byte[] data) throws IOException
   {
      return exchange(cmd, data, 1000);
   }

   public RawResult request(final int cmd, final int arg) throws IOException
   {
      return exchange(cmd, new byte[]{ByteUtil.truncateToByte(arg)}, 1000);
   }

   public RawResult request(final int cmd, final int arg, final int timeout) throws IOException
   {
      return exchange(cmd, new byte[]{ByteUtil.truncateToByte(arg)}, timeout);
   }

   public RawResult exchange(final int cmd, final byte[] data, final int timeout) throws IOException
   {
      port.setTimeout(500);
      // Flushing both directions drops leftover bytes from an earlier or aborted exchange before
      // the ENQ handshake starts.
      port.flush(Flush.RxTx);

      // prepare frame
      final byte[] frame = buildFrame(cmd, data);

      logger.debug(">> ENQ");
      port.write(ENQ);
      port.read(new StartSequenceParser(ACK, 2));
      logger.debug("<< ACK");

      logger.debug(">>" + ByteUtil.toHexWithSeparator(hexFormatter, frame));
      port.write(frame);

      port.read(new StartSequenceParser(ACK, 2));
      logger.debug("<< ACK");

      // Only the wait for the device's answer uses the caller's timeout; the handshake steps above
      // use 500 ms.
      port.setTimeout(timeout);

      port.read(new StartSequenceParser(ENQ, 2));
      logger.debug("<< ENQ");

      logger.debug(">> ACK");
      port.write(ACK);

      final byte[] header = port.read(new StartSequenceParser(STX, 4));
      logger.debug("<< STX");

      // Header index 3 holds the body length, laid out as in buildFrame.
      final int length = ByteUtil.toUnsignedInt(header[3]);

      // Reading length − 1 body bytes and then 5 more bytes picks up the body's last byte, the two
      // trailer bytes and the two CRC bytes, so full is the complete frame while res is the body
      // without its last byte.
      final byte[] res = port.read(length - 1);
      logger.debug("<<res\n{}", ByteUtil.toHex(res));

      final byte[] post = port.read(5);
      logger.debug("<<post\n{}", ByteUtil.toHex(post));

      final byte[] full = ByteUtil.concat(new byte[][]{header, res, post});
      logger.debug("<|full\n{}", ByteUtil.toHexWithSeparator(hexFormatter, full));

      // check crc
      if (!checkCrc(full))
      {
         logger.error("CRC is wrong");
         logger.debug(">> NAK");
         port.write(NAK);
         throw new IOException("CRC is wrong: " + ByteUtil.toHex(full));
      }
      // Only a positive reply must echo the sent command at body index 1, because a negative reply
      // carries its error code there.
      if (res[1] != frame[5] && isPositive(res))
      {
         logger.error("Answer from another command");
         logger.debug(">> NAK");
         port.write(NAK);
         throw new IOException(
               "Answer from another command: " + ByteUtil.toHex(full) + ", " + ByteUtil.toHex(new byte[]{res[1]})
               + "|" + ByteUtil.toHex(new byte[]{frame[5]}));
      }
      // ACK is sent only after both checks pass; each failure path sends NAK and throws, so no
      // RawResult is built.
      logger.debug(">> ACK");
      port.write(ACK);

      // A positive reply leaves code at 0. A negative reply takes the two bytes after the status
      // byte as a big-endian code, so 0x01 0x23 gives 0x0123.
      int code = 0;
      if (!isPositive(res))
      {
         logger.error("NEGATIVE");
         code = ByteUtil.BigEndianUtil.readBigEndianInt(res, 1, 2);
      }
      // Drops the three leading body bytes so that parseAnswer's offsets count from the byte after
      // them.
      RawResult rr = parseAnswer(code, ByteUtil.copyRange(res, 3, res.length - 3));
      logger.debug(rr.toString());
      logger.debug("Body:\n{}", ByteUtil.toHex(rr.getRawData()));
      return rr;
   }

   /**
    * Bit 0x10 of the first body byte marks a negative reply: 0x60 is positive and 0x70 is
    * negative.
    */
   private static boolean isPositive(final byte[] res)
   {
      return (ByteUtil.toUnsignedInt(res[0]) & 0x10) == 0;
   }

   /**
    * A data part of five bytes or fewer throws, with the code in four hex digits, so callers never
    * receive a RawResult for such a reply. Longer data is read at fixed offsets: port address at
    * 2..3, a two-character revision at 4..5, error registers at 6..8, six sensor bytes from 9, the
    * shutter mask at 13 and amEa at 19.
    */
   private RawResult parseAnswer(final int code, final byte[] data) throws IOException
   {
      if (data.length <= 5)  throw new IOException("Negative answer, code=" + String.format("%04x", code));

      final int portAddress = ByteUtil.BigEndianUtil.readBigEndianInt(data, 2, 2);
      final String revision = new String(data, 4, 2);
      final int errorRegisters = ByteUtil.BigEndianUtil.readBigEndianInt(data, 6, 3);
      final ByteBlock sensorRegisters = ByteUtil.wrapSlice(data, 9, 6);
      final int amEa = ByteUtil.toUnsignedInt(data[19]);
      final ShutterMask shutterMask = new ShutterMask(ByteUtil.toUnsignedInt(data[13]));

      final List<CassetteStatus> cassettes = new ArrayList<>(2);
      for (int i = 0; i < 2; i++)
      {
         final int s = ByteUtil.toUnsignedInt(data[15 + i]);
         // For cassette i, the status byte is at 15+i, the long length at 20+2i, the short length
         // at 21+2i, the thickness at 28+i times ten (12 becomes 120) and the state-change count
         // at 32+i. The CassetteConstraints constructor validates these values, so an out-of-range
         // byte makes the parse throw IllegalArgumentException.
         CassetteStatus cassetteStatus = new CassetteStatus((s & 0x80) != 0, (s & 0x20) != 0, s & 0xf,
                                                            new CassetteConstraints(
                                                                  ByteUtil.toUnsignedInt(data[21 + i * 2]),
                                                                  ByteUtil.toUnsignedInt(data[20 + i * 2]),
                                                                  ByteUtil.toUnsignedInt(data[28 + i]) * 10),
                                                            ByteUtil.toUnsignedInt(data[32 + i]));
         cassettes.add(cassetteStatus);
      }

      // The bytes from offset 36 on are kept as the reply's remaining raw data.
      final byte[] raw = ByteUtil.copyFrom(data, 36);
      return new RawResult(code, ByteUtil.toUnsignedInt(data[0]), ByteUtil.toUnsignedInt(data[1]), portAddress,
                           revision, errorRegisters, shutterMask, sensorRegisters, amEa,
                           cassettes, raw);
   }


}
