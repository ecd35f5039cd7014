/*
 * Drives the dispenser one command at a time over a serial port. Each public method packs its
 * arguments into bytes, runs a full exchange through the shared Protocol and wraps the reply's
 * error code and decoded value in an F5xSetting. Counts in dispense orders and replies travel as
 * pairs of digit codes, converted through two static maps that must stay inverses of each other.
 * getState is the basis for waitFor and waitReady, which poll it every 200 ms.
 */
package ru.torteza.hardware.bdm.f5x;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.hardware.bdm.f5x.F5xInfo.PayoutCapability;
import ru.torteza.hardware.bdm.f5x.F5xInfo.PayoutDirection;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.PortOpener;
import ru.torteza.hdw.dev.Filter;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class F5xDevice extends PortOpener
{

   // ASCII digits with an even parity bit in bit 7
   private static final Map<Integer,Byte> digitCodes = new HashMap<>();
   /**
    * Reverse of digitCodes, so readTwoDigits can turn a received code back into its digit. A byte
    * with no entry yields null, and unboxing it throws NullPointerException.
    */
   private static final Map<Byte,Integer> codeDigits = new HashMap<>();

   private Protocol protocol;
   private Logger logger;

   static
   {
      digitCodes.put(0, (byte)0x30);
      digitCodes.put(1, (byte)0xB1);
      digitCodes.put(2, (byte)0xB2);
      digitCodes.put(3, (byte)0x33);
      digitCodes.put(4, (byte)0xB4);
      digitCodes.put(5, (byte)0x35);
      digitCodes.put(6, (byte)0x36);
      digitCodes.put(7, (byte)0xB7);
      digitCodes.put(8, (byte)0xB8);
      digitCodes.put(9, (byte)0x39);
      // Deriving the reverse map from the forward one keeps both tables consistent whenever a code
      // changes.
      for (Map.Entry<Integer,Byte> entry : digitCodes.entrySet())
      {
         codeDigits.put(entry.getValue(), entry.getKey());
      }
   }

   /**
    * Writes a value from 0 to 99 as a tens code at offset and a ones code at offset + 1; for
    * example, 15 becomes the codes for 1 and 5. A value above 99 or below 0 has no map entry, so
    * unboxing throws.
    */
   private static void writeTwoDigits(final byte[] data, final int digits, final int offset)
   {
      data[offset] = digitCodes.get(digits / 10);
      data[offset + 1] = digitCodes.get(digits % 10);
   }

   /**
    * Inverse of writeTwoDigits: returns 10 times the first digit plus the second.
    */
   private static int readTwoDigits(final byte[] data, final int offset)
   {
      return 10 * codeDigits.get(data[offset]) + codeDigits.get(data[offset + 1]);
   }


   /**
    * Puts the reply's error code next to the decoded value. value is null for commands that return
    * no data, and for a failed getInfo.
    */
   private static <T> F5xSetting<T> answer(final RawResult rawResult, final T value, final String name)
   {
      return new F5xSetting<T>(name, rawResult.getErrorCode(), value);
   }


   public F5xDevice(final SerialPort port, final Logger logger)
   {
      super(port);
      this.protocol = new Protocol(port, logger);
      this.logger = logger;
   }

   /**
    * Sends command 1 with no data. It reads the media mask as a big-endian integer from the first
    * three sensor-register bytes; the cassette statuses, error register and shutter mask are taken
    * from the parsed reply as they are.
    */
   public F5xSetting<F5xStatus> getState() throws IOException
   {
      final RawResult rr = protocol.request(1);
      final MediaMask mediaMask = new MediaMask(
            ByteUtil.BigEndianUtil.readBigEndianInt(rr.getSensorRegister().getBytes(), 0, 3));
      return answer(rr,
                    new F5xStatus(rr.getCassetteStatuses(), rr.getErrorRegister(), rr.getShutterMask(), mediaMask,
                                  rr.getSensorRegister()), "getState");
   }

   public F5xSetting cancel() throws IOException
   {
      return answer(protocol.request(0x10), null, "cancel");
   }

   /**
    * Decodes the raw reply only when it reports success; otherwise the returned setting carries a
    * null info together with the error code.
    */
   public F5xSetting<F5xInfo> getInfo() throws IOException
   {
      final RawResult rr = protocol.request(0xe, 1);
      F5xInfo info = null;
      if (rr.isSuccess())
      {
         final byte[] d = rr.getRawData();
         // The fields sit at fixed offsets of the raw data: model at 41..48, identification at
         // 49..52 and maximum payout as three ASCII digits at 57..59. Direction and the two
         // capabilities at 60..62 are ASCII digits used as enum ordinals, so '2' at 60 gives
         // DualSide. A digit beyond an enum's size throws ArrayIndexOutOfBoundsException.
         final String model = new String(d, 41, 8).trim();
         final String identificationCode = new String(d, 49, 4).trim();
         final int maxPayout = Integer.parseInt(new String(d, 57, 3));
         final PayoutDirection direction = PayoutDirection.values()[d[60] - '0'];
         final PayoutCapability frontCapability = PayoutCapability.values()[d[61] - '0'];
         final PayoutCapability rearCapability = PayoutCapability.values()[d[62] - '0'];
         final String firmware = new String(d, 67, 3);
         // jamRetry is set when byte 63 is ASCII '1'; firmware is the three characters at 67..69.
         info = new F5xInfo(model, identificationCode, firmware, maxPayout, d[63] == '1', direction,
                            frontCapability, rearCapability);
      }
      return answer(rr, info, "getInfo");
   }


   /**
    * Builds a 13-byte setup block. After a lead byte, cassette i gets its long length at 1+2i, its
    * short length at 2+2i and its thickness divided by ten at 9+i. Only the first four constraints
    * are used, and slots for missing cassettes stay zero. The reply timeout is 10 s.
    */
   public F5xSetting<Void> init(final CassetteConstraints[] constraints) throws IOException
   {
      final byte[] data = new byte[13];
      data[0] = ByteUtil.truncateToByte(0x3);
      for (int cassetteIndex = 0; cassetteIndex < constraints.length && cassetteIndex < 4; cassetteIndex++)
      {
         CassetteConstraints c = constraints[cassetteIndex];
         data[1 + cassetteIndex * 2] = ByteUtil.truncateToByte(c.getBillLengthLong());
         data[2 + cassetteIndex * 2] = ByteUtil.truncateToByte(c.getBillLengthShort());
         data[9 + cassetteIndex] = ByteUtil.truncateToByte(c.getBillThickness() / 10);
      }
      return answer(protocol.exchange(0x2, data, 10000), null, "init");
   }

   /**
    * Sends the mode byte as the only argument and waits up to 20 s for the reply.
    */
   public F5xSetting<Void> retrieve(final F5x.BillRetrieval mode) throws IOException
   {
      return answer(protocol.request(6, mode.cmd, 20000), null, "retrieval");
   }

   public F5xSetting<DispenseResult> dispense(final DispenseRequest request) throws IOException
   {
      BillDemand[] demands = request.getDemands();
      // The 21-byte block holds a lead byte, then dispense counts as digit pairs at 1..8, reject
      // limits as digit pairs at 9..16 and raw retry counts at 17..20. For example, the count for
      // cassette index 1 lands at offsets 3 and 4.
      final byte[] data = new byte[21];
      data[0] = ByteUtil.truncateToByte(0xe4);
      for (int cassetteIndex = 0; cassetteIndex < 4; cassetteIndex++)
      {
         // A request with fewer than four demands gets NONE for the remaining cassettes, so those
         // cassettes are asked for nothing.
         BillDemand d = cassetteIndex < demands.length ? demands[cassetteIndex] : BillDemand.NONE;
         writeTwoDigits(data, d.getDispenseCount(), 1 + cassetteIndex * 2);
         writeTwoDigits(data, d.getMaxRejectCount(), 9 + cassetteIndex * 2);
         data[17 + cassetteIndex] = ByteUtil.truncateToByte(d.getMaxRetriesCount());
      }
      RawResult rr = protocol.exchange(request.getType().getCommand(), data, 20000);
      final byte[] rd = rr.getRawData();
      final CassetteDispense[] cassetteDispenses = new CassetteDispense[4];
      // For each of the first two cassettes, reads the dispensed count from the digit pair at 2i
      // and the rejected count from the pair at 8+2i.
      for (int cassetteIndex = 0; cassetteIndex < 2; cassetteIndex++)
      {
         final int dispensed = readTwoDigits(rd, cassetteIndex * 2);
         final int rejected = readTwoDigits(rd, 8 + cassetteIndex * 2);
         // Statistics blocks start every 12 bytes from offset 16, as readStatistic reads up to
         // offset 11 of a block.
         final CassetteStatistic statistic = readStatistic(rd, 16 + 12 * cassetteIndex);
         cassetteDispenses[cassetteIndex] = new CassetteDispense(dispensed, rejected, statistic);
      }
      return answer(rr, new DispenseResult(cassetteDispenses), "dispense");
   }

   /**
    * Takes six of a block's twelve bytes as unsigned counters, in the order the CassetteStatistic
    * constructor expects; the remaining bytes are not used.
    */
   private CassetteStatistic readStatistic(final byte[] rd, final int offset)
   {
      return new CassetteStatistic(ByteUtil.toUnsignedInt(rd[offset]), ByteUtil.toUnsignedInt(rd[offset + 1]),
                                   ByteUtil.toUnsignedInt(rd[offset + 3]), ByteUtil.toUnsignedInt(rd[offset + 4]),
                                   ByteUtil.toUnsignedInt(rd[offset + 8]), ByteUtil.toUnsignedInt(rd[offset + 11]));
   }

   public F5xSetting<Void> transport(final Transportation transportation) throws IOException
   {
      // The Transportation packs into one argument byte; this command uses a 60 s reply timeout,
      // the longest in this class.
      return answer(protocol.request(0x5, transportation.toCode(), 60000), null, "transportation");
   }

   /**
    * Polls the state until media mask bit 0x1000 is clear or the time runs out.
    */
   public boolean waitReady(final long time) throws IOException, InterruptedException, CodeException
   {
      return waitFor(new Filter<F5xStatus>()
      {
         public boolean isReady(final F5xStatus f5xStatus)
         {
            return !f5xStatus.getMediaMask().intersects(0x1000);
         }

         @Override
         public boolean test(final F5xStatus f5xStatus)
         {
            return isReady(f5xStatus);
         }
      }, time);
   }

   /**
    * Tests a fresh getState reply against the condition, sleeping 200 ms between tries, until the
    * condition passes or the elapsed wall-clock time reaches time. A zero or negative time returns
    * false without querying the device. Each poll can itself take as long as the exchange
    * timeouts, so the total wait can exceed time.
    */
   public boolean waitFor(Filter<F5xStatus> condition, final long time) throws IOException, InterruptedException, CodeException
   {
      final long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < time)
      {
         if (condition.test(getState().getData()))
            return true;
         Thread.sleep(200);
      }
      return false;
   }


}
