package ru.torteza.io;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Argument checks and state shared by native ports. Each public read or write passes to a native
 * method, and listeners are told only about writes.
 */
public abstract class BasePort extends NativeLoader implements Port {

  //////////////////////////////////////////////////////////////////
  //
  // Native methods
  //
  ////
  // open
  private native boolean isOpenNative();

  // native library version
  private static native String getVersionNative();

  // close
  private native void closeNative();

  // read
  private native int avaliableNative() throws IOException;

  private native byte[] tryReadNative() throws IOException;

  private native byte[] tryReadNative(int maxSize) throws IOException;

  private native byte[] readNative() throws IOException;

  private native byte[] readNative(int size) throws IOException;

  // write
  private native void writeNative(byte[] data) throws IOException;

  private native void writeNative(byte data) throws IOException;

  //////////////////////////////////////////////////////////////////
  //
  // Common fields and constructor
  //
  protected final String name;

  /**
   * A HashSet keeps one copy of a listener added twice, and notifies in no fixed order. Changing
   * the set from inside a listener callback can throw ConcurrentModificationException.
   */
  private final Set<ByteSink> listeners = new HashSet<ByteSink>();

  protected int fd; /* устройство */
  protected int timeout; /* таймаут */

  // Конструктор общий для всех порт
  public BasePort(String name) {
    // After this check, name is never null or empty.
    if (name == null || name.isEmpty()) throw new IllegalArgumentException("'name' is required");
    this.name = name;
    // Timeout starts at 100, inside the 1..180000 range that setTimeout allows. An fd of -1 marks
    // no device, the same value close() sets.
    this.timeout = 100;
    this.fd = -1;
  }

  //////////////////////////////////////////////////////////////////
  //
  // port info
  //

  // library version
  public static String getVersion() {
    // Version of this Java layer. The native library reports its own through getNativeVersion.
    return "6.3.0";
  }

  // native library version
  public static String getNativeVersion() {
    return getVersionNative();
  }

  //////////////////////////////////////////////////////////////////
  //
  // listeners
  //

  public void addListener(ByteSink listener) {
    if (listener == null) throw new NullPointerException("WriteListener is null");
    listeners.add(listener);
  }

  public void removeListener(ByteSink listener) {
    if (listener == null) throw new NullPointerException("WriteListener is null");
    listeners.remove(listener);
  }

  //////////////////////////////////////////////////////////////////
  //
  // port info
  //
  public String getName() {
    return name;
  }

  // close
  public void close() {
    closeNative();
    // после реального закрытия порта, помечаем его невалидным -1
    fd = -1;
  }

  // reopen
  public void reopen()
      throws PortNotExistException, WrongTypePortException, PortBusyException, IOException {
    // Closes only when the port is open. fd is reset in both cases, so open() starts from the
    // no-device state.
    if (isOpen()) close();
    fd = -1;
    open();
  }

  // isOpen
  public boolean isOpen() {
    return isOpenNative();
  }

  // setTimeout
  public void setTimeout(int timeout) {
    // Accepts 1..180000 only. Zero and negative values are rejected.
    if (timeout <= 0 || timeout > 180 * 1000)
      throw new IllegalArgumentException("Timeout must be in range 1..180000, but has value: " + timeout);
    this.timeout = timeout;
  }

  //////////////////////////////////////////////////////////////////
  //
  // read methods
  //

  // return number of availiable bytes
  public int available() throws IOException {
    return avaliableNative();
  }

  /**
   * @deprecated Используйте #available()
   */
  @Deprecated
  public int avaliable() throws IOException {
    return available();
  }

  // read availiable bytes
  public byte[] tryRead() throws IOException {
    return tryReadNative();
  }

  // try read
  public byte[] tryRead(int maxSize) throws IOException {
    if (maxSize <= 0)
      throw new IllegalArgumentException("Max size is wrong: " + maxSize + ", value must be positive");
    return tryReadNative(maxSize);
  }

  // block read
  // Порт для чтения данных, вызывает на долгое время и блокирует поток!
  public byte[] read() throws IOException {
    return readNative();
  }

  // read of count bytes
  // Порт для чтения данных, вызывает на долгое время и блокирует поток!
  @Override
  public byte[] read(int count) throws IOException {
    if (count <= 0)
      throw new IllegalArgumentException("Count is wrong: " + count + ", value must be positive");
    return readNative(count);
  }

  // read of count bytes with certain start byte
  public byte[] read(int count, byte startByte) throws IOException {
    // Searches at most the first 24 bytes for startByte.
    return read(count, startByte, 24);
  }

  // read of count bytes with certain start byte and start byte index
  public byte[] read(int count, byte startByte, int startByteMaxIdx) throws IOException {
    if (count <= 0)
      throw new IllegalArgumentException("Count is wrong: " + count + ", value must be positive");
    if (startByteMaxIdx <= 0 || startByteMaxIdx > 255)
      throw new IllegalArgumentException("Depth is wrong: " + startByteMaxIdx + ", value must be in range [0..255]");

    // Collects each skipped byte so the exception can show what was read instead of the start
    // byte. It stays null until the first mismatch.
    List<Byte> debug = null;
    // Пропускаем байты, пока не найедм STX
    for (int i = 0; i < startByteMaxIdx; i++) {
      // Each readByte blocks, so up to startByteMaxIdx bytes may be read before failing. Skipped
      // bytes are consumed and lost.
      int val = readByte();
      if (ByteUtil.toByte(val) == startByte) { // найден начальный байт, читаем остальное
        if (count > 1) {
          // The result always has count bytes. If tail is shorter, the trailing bytes stay zero.
          byte[] tail = read(count - 1);
          byte[] result = new byte[count];
          result[0] = startByte;
          System.arraycopy(tail, 0, result, 1, tail.length);
          return result;
        } else return new byte[]{startByte};
      } else { // добавляем ложный байт, на печать позже
        if (debug == null) debug = new LinkedList<Byte>();
        debug.add(ByteUtil.toByte(val));
      }
    }
    // все глубины отработаны
    throw new IOException("Can't find start byte " + ByteUtil.toHex(new byte[]{startByte})
        + ", readed: " + ByteUtil.toHexFromList(debug));
  }

  // read with frame parser, feeding bytes while the parser asks for more
  public byte[] read(FrameParser parser) throws IOException {
    // The body is empty on purpose. feed consumes one byte per call and receives this port so it
    // can read more itself. The loop ends when feed returns false.
    while (parser.feed(read(1)[0], this)) {
    }
    return parser.getData();
  }

  protected boolean isInterrupt() {
    // isInterrupted only reads the interrupt flag and does not clear it, unlike
    // Thread.interrupted.
    return Thread.currentThread().isInterrupted();
  }


  // read one byte
  // Блокирует поток
  public int readByte() throws IOException {
    // Returns 0..255, so a byte 0xFF gives 255, not -1.
    return ByteUtil.toUnsignedInt(read(1)[0]);
  }

  //////////////////////////////////////////////////////////////////
  //
  // Запись в порт (write)
  //
  @Override
  public void write(byte... data) throws IOException {
    // Null and empty arrays skip both the native write and the listeners.
    if (data == null) return;
    if (data.length == 0) return;
    writeNative(data);
    // Listeners are told only after writeNative returns. If it throws, they see nothing.
    notifyWrite(data);
  }

  /**
   * The single byte reaches listeners as a one-element array through varargs.
   */
  @Override
  public void write(byte data) throws IOException {
    writeNative(data);
    notifyWrite(data);
  }

  private void notifyWrite(byte... data) {
    for (ByteSink listener : listeners) listener.write(data);
  }
}
