/*
 * Drives a bill acceptor over a serial port by building command payloads and interpreting replies,
 * and hands framing, retries and the alternating sequence bit to FrameTransport. A three-byte mode
 * block in modeBytes goes out with every status poll and every extended command, so enable, stack
 * and return requests take effect through the next message sent rather than through separate ones.
 * Extended commands (0x70) carry a subtype byte followed by the mode block, and parseReply splits
 * their replies into a fixed seven-byte status and a trailing extension. Download support polls
 * for a 0x50 reply type, negotiates a baud rate and writes firmware blocks, and each write returns
 * the next block number to send.
 */
package ru.torteza.hardware.bvr.ebds;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class EbdsProtocol {
  private final SerialPort port;
  private final FrameTransport transport;
  /**
   * Mode block sent with each poll: byte 0 is the enable mask (0 when disabled, 0xFF when
   * enabled), byte 1 holds flags including 0x20 for stack and 0x40 for return, and byte 2 starts
   * at 0x10.
   */
  private final byte[] modeBytes;
  private final Logger logger;
  /**
   * Mirrors the last enableDevice or disableDevice call; it is set even when no command was sent.
   */
  private boolean enabled = false;
  /**
   * Highest note id for which readNote returned a descriptor; fillBytes uses it to choose the
   * length of the enable mask.
   */
  private int lastNoteId = 0;

  public EbdsProtocol(SerialPort port, Logger logger) {
    // Device type 0 is the default.
    this(port, 0, logger);
  }

  public EbdsProtocol(SerialPort port, int deviceType, Logger logger) {
    if (port == null) throw new IllegalArgumentException("Serial port is null");
    // Only 0 and 2 are accepted; FrameTransport ORs this value into every control byte and rejects
    // replies whose bits 1-3 differ from it.
    if (deviceType != 0 && deviceType != 2) throw new IllegalArgumentException("Wrong device type");
    if (logger == null) throw new IllegalArgumentException("Logger is null");
    transport = new FrameTransport(port, deviceType, logger);
    this.port = port;
    this.logger = logger;
    // Initial state: disabled (byte 0 = 0), and byte 1 = 0x1C with neither the stack nor the
    // return flag set.
    modeBytes = new byte[3];
    modeBytes[0] = 0;
    modeBytes[1] = 0x1C;
    modeBytes[2] = 0x10;
  }


  public void enableDevice() throws IOException {
    // The enable command is sent only on a transition from disabled, so repeated calls send
    // nothing after the first.
    if (modeBytes[0] == 0) {
      modeBytes[0] = (byte) 0xFF;
      // Extended subtype 3 with a mask of 0xFF bytes; the mask is 8 bytes while lastNoteId is at
      // most 50 and 19 bytes beyond that.
      sendCommand(3, fillBytes(0xFF));
    }
    enabled = true;
  }

  public void disableDevice() throws IOException {
    if (modeBytes[0] != 0) {
      modeBytes[0] = 0;
      // An all-zero mask of the same length disables acceptance.
      sendCommand(3, fillBytes(0));
    }

    enabled = false;
  }


  /**
   * Clears the stack and return flags locally; nothing is sent until the next poll.
   */
  public void resetModes() {
    modeBytes[1] &= ~0x20;
    modeBytes[1] &= ~0x40;
  }

  public void stackBill() throws IOException {
    // Setting stack clears return so a poll never carries both; the poll that follows delivers the
    // request and its status is discarded.
    modeBytes[1] |= 0x20;
    modeBytes[1] &= ~0x40;
    readResponse();
  }

  public void returnBill() throws IOException {
    // Mirror of stackBill using the return flag.
    modeBytes[1] |= 0x40;
    modeBytes[1] &= ~0x20;
    readResponse();
  }

  public EbdsStatus readStatus() throws IOException {
    return readResponse();
  }

  public String getDeviceSerial() throws IOException {
    // Sends 0x60 with no data and keeps the letters and digits of a 21-byte reply; a reply of any
    // other length gives 20 zeros.
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 21);
  }

  public String getModelCode() throws IOException {
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 21);
  }

  /**
   * Возвращает количество купюр в устройстве
   *
   * @return количество купюр в устройстве
   */
  public int getNoteCount() throws IOException {
    // The reply must hold at least seven bytes; bytes 1-6 each carry one hexadecimal digit in
    // their low nibble, most significant first.
    byte[] counts = transport.request(6 << 4, new byte[]{}, null);
    logger.info("counts=" + ByteUtil.toHex(counts));
    if(counts.length < 7){
      throw new IOException("Wrong answer length: " + ByteUtil.toHex(counts));
    }
    // Example: low nibbles 0,0,0,1,2,3 give 0x000123 = 291; the largest possible result is
    // 0xFFFFFF.
    return ((counts[1] & 0xF) << 20) +
        ((counts[2] & 0xF) << 16) +
        ((counts[3] & 0xF) << 12) +
        ((counts[4] & 0xF) << 8) +
        ((counts[5] & 0xF) << 4) +
        (counts[6] & 0xF);
  }


  public String getBootVersion() throws IOException {
    // A 10-byte reply yields up to nine characters; a reply of the wrong length yields nine zeros.
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 10);
  }

  public String getBuildDate() throws IOException {
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 10);
  }

  public String getChecksum() throws IOException {
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 10);
  }

  public String getExtendedInfo() throws IOException {
    // Expects a 33-byte reply, giving up to 32 characters, or 32 zeros on a length mismatch.
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 33);
  }

  public String getAssemblyCode() throws IOException {
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 10);
  }

  public String getSoftwareVersion() throws IOException {
    return extractAnswer(transport.request(6 << 4, new byte[]{}, null), 10);
  }

  /**
   * Читает данные купюры в пачке
   *
   * @param id идентификатор номинала
   * @return номинал либо null для неизвестной купюры
   */
  public NoteDescriptor readNote(int id) throws IOException {
    // Ids outside 1..255 do not fit the single id byte and are rejected before anything is sent.
    if (id < 1 || id > 255) throw new IllegalArgumentException("id must be in 1..255");
    // Extended subtype 2 carries the id; the note data comes from the extension part of the reply,
    // which parseReply takes from byte 8 on.
    NoteDescriptor parsed = parseNote(sendCommand(2, new byte[]{(byte) id}).getExt());
    // Only successful reads raise lastNoteId, so a successful read of id 51 switches later enable
    // masks to 19 bytes.
    if(parsed!= null && id > lastNoteId){
      lastNoteId = id;
    }
    return parsed;
  }

  public void resetDevice() throws IOException {
    // Goes through FrameTransport.write, which waits up to 5000 ms for reply bytes but does not
    // check them.
    transport.write(6 << 4, new byte[]{}, 5000);
  }

  private EbdsStatus readResponse() throws IOException {
    // Standard poll, command 0x10, carrying the current mode block; a NAK or a transport failure
    // raises IOException.
    return parseReply(transport.request(1 << 4, modeBytes, null));
  }

  public boolean isDownloadMode() throws IOException {
    // requestFrame returns a NAK instead of throwing it; only a five-byte reply of type 0x50
    // counts as download mode.
    EbdsReply reply = transport.requestFrame(1 << 4, modeBytes, true, null);
    logger.info("Check download mode reply: " + reply);
    return reply.getData().length == 5 && reply.getData()[0] == 0x50;
  }


  private EbdsStatus sendCommand(int cmd, byte[] data) throws IOException {
    // Layout: subtype byte, the three mode bytes, then the command data; for example readNote(5)
    // builds 02, mode0, mode1, mode2, 05.
    byte[] full = new byte[4 + data.length];
    full[0] = (byte) cmd;
    System.arraycopy(modeBytes, 0, full, 1, modeBytes.length);
    System.arraycopy(data, 0, full, 4, data.length);
    // Sent as extended command 0x70; request raises IOException on a NAK.
    return parseReply(transport.request(7 << 4, full, null));
  }


  private EbdsStatus parseReply(byte[] ans) {
    // Reply type 0x20 in the high nibble of the first byte marks a standard status, which is
    // passed on whole.
    if ((ans[0] & 0xF0) == 0x20) {
      return new EbdsStatus(ans, null);
    }
    else {
      logger.info("Ext message: " + ByteUtil.toHex(ans));
      // Extended reply: byte 0 plus bytes 2-7 form the seven-byte status, skipping byte 1, and
      // everything from byte 8 on is the extension; a reply shorter than eight bytes makes the
      // array size negative and throws.
      byte[] fixed = new byte[7];
      fixed[0] = ans[0];
      System.arraycopy(ans, 2, fixed, 1, fixed.length - 1);

      byte[] ext = new byte[ans.length - 8];
      System.arraycopy(ans, 8, ext, 0, ext.length);
      return new EbdsStatus(fixed, ext);
    }
  }

  public void open() throws IOException {
    port.open();
  }

  public void close() {
    port.close();
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Requires exactly seven bytes, the size of the fixed status block built by parseReply, and logs
   * bits of bytes 1-4 as tokens such as *pow or -pow, followed by the hex dump.
   */
  public void logStatus(byte[] data) {
    if (data == null || data.length != 7) {
      throw new IllegalArgumentException("Данные должны быть длиной 7 символов");
    }

    logger.info(((data[1] & 1) != 0 ? "" : "") +
        ' ' + ((data[1] & 2) != 0 ? "" : "") +
        ' ' + ((data[1] & 4) != 0 ? "" : "") +
        ' ' + ((data[1] & 8) != 0 ? "" : "") +
        ' ' + ((data[1] & 0x10) != 0 ? "" : "") +
        ' ' + ((data[1] & 0x20) != 0 ? "" : "") +
        ' ' + ((data[1] & 0x40) != 0 ? "" : "") +
        '|' + ((data[2] & 1) != 0 ? "" : "") +
        ' ' + ((data[2] & 2) != 0 ? "" : "") +
        ' ' + ((data[2] & 4) != 0 ? "" : "") +
        ' ' + ((data[2] & 8) != 0 ? "" : "") +
        ' ' + ((data[2] & 0x10) != 0 ? "" : "") +
        ' ' + ((data[2] & 0x20) != 0 ? "" : "") +
        ' ' + ((data[2] & 0x40) != 0 ? "" : "") +
        '|' + ((data[3] & 1) != 0 ? "*pow" : "-pow") +
        ' ' + ((data[3] & 2) != 0 ? "*inv" : "-inv") +
        ' ' + ((data[3] & 4) != 0 ? "" : "") +
        ' ' + ((data[3] & 0x20) != 0 ? "" : "") +
        '|' + ((data[4] & 1) != 0 ? "" : "") +
        ' ' + ((data[4] & 2) != 0 ? "" : "") +
        ' ' + ((data[4] & 0x10) != 0 ? "*cap" : "-cap") +
        ' ' + ((data[4] & 0x20) != 0 ? "" : "") +
        "|| hex=" + ByteUtil.toHex(data));
  }

  private String extractAnswer(byte[] ans, int i) {
    String ret = "";
    // Only a reply of exactly the expected length is decoded; bytes from index 1 on are kept only
    // if they are letters or digits, so padding and separators are dropped.
    if (ans.length == i) {
      for (int j = 1; j < ans.length; j++) {
        char c = (char) ans[j];
        if (Character.isLetterOrDigit(c)) {
          ret += c;
        }
      }
    }
    else {
      logger.error("Wrong ans={}", ByteUtil.toHex(ans));
      StringBuilder sb = new StringBuilder();
      // The fallback is i - 1 zeros, the number of characters a correct reply could hold; for
      // example i = 10 gives nine zeros.
      for (int j = 0; j < i - 1; j++) sb.append("0");
      ret = sb.toString();
    }
    return ret;
  }

  /**
   * Распарсить блок данных по купюре из пачки
   *
   * @param data данные из ответа
   * @return номинал либо null для неизвестной купюры
   */
  public NoteDescriptor parseNote(byte[] data) {
    // A zero at index 2 marks an unknown note and yields null; data must hold at least ten bytes.
    if (data[2] == 0) {
      return null;
    }
    try {
      // Fields: byte 0 as index, bytes 1-3 as a three-character code, bytes 4-6 as an integer and
      // bytes 7-9 as a signed integer with '+' removed, so "+02" gives 2 and "-01" gives -1.
      return new NoteDescriptor(data[0],
          new String(data, 1, 3),
          Integer.parseInt(new String(data, 4, 3)),
          Integer.parseInt(new String(data, 7, 3).replace("+", "")));
    }
    catch (NumberFormatException e) {
      // Malformed digits are logged and treated like an unknown note.
      logger.error("Error on parse note description: " + ByteUtil.toHex(data), e);
      return null;
    }
  }

  /**
   * Exposes the transport so callers can adjust retries and timeouts; its sequence bit is shared
   * with every method here.
   */
  public FrameTransport getTransport() {
    return transport;
  }


  public boolean startDownload() throws IOException {
    logger.info("Initial poll for download process");
    // Empty poll that returns a NAK rather than throwing it; reply type 0x50 means the device is
    // already in download mode.
    EbdsReply result = transport.requestFrame(1 << 4, new byte[]{}, true, null);
    logger.info("Reply: " + result);
    if (result.getData()[0] == 0x50) {
      return true;
    }
    else {
      logger.info("Start download");
      EbdsStatus read = new EbdsStatus(
          transport.request(5 << 4, new byte[]{}, 1500), null);
      logger.info("Reply: {}", result);
      logger.info("Download mode: {}", read.isBusy());
      return read.isBusy();
    }
  }

  /**
   * Выполняет проверку связи с устройством
   *
   * @return true если устройство ответило на команду ИЛИ false в противном случае
   */
  public boolean ping() throws IOException {
    // Empty poll with a 1500 ms timeout; when all retries fail, the IOException propagates instead
    // of returning false.
    byte[] data = transport.request(1 << 4, new byte[]{}, 1500);
    return data != null && (data[0] & 0xF0) == 0x20;
  }


  public int writeBlock(int block, byte[] data) throws IOException {
    if (data == null || data.length != 32) {
      throw new IllegalArgumentException("Data size must be equal to 32 bytes");
    }

    if (block < 0 || block > 32767) {
      throw new IllegalArgumentException("Block number must be in range 0..32767");
    }

    // block number and data are sent one nibble per byte
    byte[] request = new byte[data.length * 2 + 4];

    // Four nibbles of the block number, high first; block 300 = 0x012C sends 00 01 02 0C.
    request[0] = ByteUtil.toByte((block >> 12) & 0xF);
    request[1] = ByteUtil.toByte((block >> 8) & 0xF);
    request[2] = ByteUtil.toByte((block >> 4) & 0xF);
    request[3] = ByteUtil.toByte((block) & 0xF);

    // Each data byte becomes two bytes, high nibble first, so 32 data bytes make a 68-byte
    // request.
    for (int i = 0; i < data.length; i++) {
      request[4 + 2 * i + 0] = ByteUtil.toByte((data[i] >> 4) & 0xF);
      request[4 + 2 * i + 1] = ByteUtil.toByte(data[i] & 0xF);
    }
    // Uses a 300 ms timeout, and a NAK is returned rather than thrown.
    EbdsReply result = transport.requestFrame(5 << 4, request, true, 300);
    if (!result.isNak()) {
      // On acceptance the next block to send is the following one.
      return block + 1;
    }
    else {
      logger.error("Error reply: " + result);
      // requestFrame has already flipped the sequence bit; flipping it back makes the next frame
      // reuse the same bit.
      transport.toggleSequence();
      byte[] data1 = result.getData();
      // Nibbles 1-4 of the reply form a block number, and one is added to it; for example 0,0,1,4
      // give 0x14 + 1 = 21.
      int retBlock = ((data1[1] & 0xF) << 12)
          + ((data1[2] & 0xF) << 8)
          + ((data1[3] & 0xF) << 4)
          + ((data1[4] & 0xF) + 1);
      return retBlock & 0xFFFF;
    }
  }

  public int writeLargeBlock(int block, byte[] data) throws IOException {
    // Large blocks send 32 or 64 raw bytes instead of nibbles.
    if (data == null || !(data.length == 32 || data.length == 64)) {
      throw new IllegalArgumentException("Data size must be equal to 32 or 64 bytes");
    }

    if (block < 0 || block > 32767) {
      throw new IllegalArgumentException("Block number must be in range 0..32767");
    }

    byte[] request = new byte[data.length + 2];

    // Block number in two bytes, low byte first: 300 = 0x012C gives 2C 01.
    request[1] = ByteUtil.toByte((block >> 8) & 0xFF);
    request[0] = ByteUtil.toByte((block) & 0xFF);
    System.arraycopy(data,0,request,2,data.length);

    EbdsReply result = transport.requestFrame(5 << 4, request, true, 300);
    if (!result.isNak()) {
      return block + 1;
    }
    else {
      // On a NAK, bytes 1 (low) and 2 (high) of the reply form a block number and one is added;
      // the sequence bit is left as requestFrame set it.
      byte[] data1 = result.getData();
      int retBlock = ByteUtil.toUnsignedInt(data1[2]) << 8 |
          ByteUtil.toUnsignedInt(data1[1]);
      return (retBlock+1);
    }
  }


  public SerialParams negotiateSpeed() {
    try {
      logger.info("Try to select speed 4");
      // Empty 0x50 request with echo detection off and a 500 ms timeout; a valid answer is a
      // two-byte payload of type 0x50 whose second byte is a speed id.
      EbdsReply result = transport.requestFrame(5 << 4, new byte[]{}, false, 500);
      logger.info("Result: {}", result);
      if (result.getData().length == 2 && result.getData()[0] == 0x50) {
        // A NAK carries the id the device offers, and that id is sent back to confirm it.
        if (result.isNak()) {
          logger.info("Try to select speed " + result.getData()[1]);
          result = transport.requestFrame(5 << 4, new byte[]{result.getData()[1]}, false, 500);
          logger.info("Result: " + result);
        }

        // Ids 1-4 map to 9600, 19200, 38400 and 115200 baud, always with 8N1; for example id 3
        // gives 38400.
        if (!result.isNak() && result.getData()[1] > 0) {
          int[] speeds = new int[]{9600, 19200, 38400, 115200};
          return new SerialParams(speeds[result.getData()[1] - 1], DataBits.Eight, StopBits.One, Parity.None);
        }
        else {
          logger.error("Wrong speed id or NAK");
        }
      }
      else {
        logger.error("Wrong answer format");
      }
    }
    catch (IOException e) {
      // on I/O error no speed is selected
    }
    // null means no speed was agreed; I/O errors also end here.
    return null;
  }

  public SerialPort getPort() {
    return port;
  }

  private byte[] fillBytes(int value) {
    // The mask length depends on the highest note id seen: 8 bytes for ids up to 50 and 19 bytes
    // above.
    byte[] b = new byte[lastNoteId <= 50 ? 8 : 19];
    // A zero value needs no loop because new arrays are zero-filled.
    if (value != 0) {
      for (int i = 0; i < b.length; i++) {
        b[i] = ByteUtil.toByte(value);
      }
    }
    return b;
  }

}
