/*
 * Opens a Linux evdev input device node and reads its identity, name and supported event codes
 * through native ioctl calls. It then starts a daemon thread that reads 24-byte events from the
 * node and hands each parsed InputEvent to every listener. The constructor does all of this, so an
 * instance is live as soon as it exists, and close stops the loop. Listeners run on the reader
 * thread while the listener list is locked, which is the same lock addListener takes.
 */
package com.alneria.input.evdev;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import ru.torteza.io.util.NativeLoader;

public class EventDevice {
	static {
		NativeLoader.load("/com/alneria/input/evdev", "libevdev-java");
	}
	
	private final List<InputListener> listeners = new ArrayList<InputListener>();
	
	private final Logger logger;
	String devicePath;
	
	private FileChannel channel;
	/**
	 * 24 bytes is one event as InputEvent.parse reads it: two 8-byte time fields, a 2-byte type, a
	 * 2-byte code and a 4-byte value.
	 */
	private final ByteBuffer eventBuffer = ByteBuffer.allocate(24);
	/**
	 * Volatile so the reader thread sees the write that close makes from another thread.
	 */
	private volatile boolean stopped = false;
	private Thread readerThread;
	/**
	 * Filled by ioctlGetID; as the getters read it, index 0 is bustype, 1 product, 2 vendor and 3
	 * version.
	 */
	private final short[] deviceIds = new short[4];
	private int evdevVersion;
	private String deviceName;
	private final HashMap<Integer, List<Integer>> supportedCodes = new HashMap<Integer, List<Integer>>();
	private final HashMap<Integer, AbsAxis> absAxes = new HashMap<Integer, AbsAxis>();
	private int ioErrorCount;
	
	public EventDevice(String devicePath, Logger logger) throws IOException {
		this.devicePath = devicePath;
		this.logger = logger;
		// asShortBuffer takes over this byte order when readEvent creates its view, so the order
		// must be set before the first read.
		eventBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		initialize();
	}

	private void initialize() throws IOException {
		// get properties via ioctls
		if (!ioctlGetID(devicePath, deviceIds)) {
			logger.warn("Couldn't get device ID: " + devicePath);
			Arrays.fill(deviceIds, (short)0);
		}
		evdevVersion = ioctlGetEvdevVersion(devicePath);
		
		byte[] nameArray = new byte[255];
		if (ioctlGetDeviceName(devicePath, nameArray)) {
			deviceName = new String(nameArray);
		}
		else {
			logger.warn("Couldn't get device name: " + devicePath);
			deviceName = "Unknown Device";
		}
		
		readCapabilities();
		
		channel = new FileInputStream(devicePath).getChannel();
		
		readerThread = new Thread() {
			public void run() {
				while (!stopped) {
					InputEvent event = readEvent();
					dispatch(event);
				}
			}
		};
		readerThread.setDaemon(true);
		readerThread.start();
	}

	private void readCapabilities() {
		// Holds 31 rows of longsForBits(0x2ff) = 12 longs each, which is 768 bits per row; row 0
		// receives the bitmap of event types, and row i receives the codes for type i.
		long[][] codeBits = new long[0x1f][longsForBits(0x2ff)];
		ioctlEVIOCGBIT(devicePath, codeBits[0], 0, codeBits[0].length);
		
		for (int i = 0; i < 0x1f; ++i) {
			if (isBitSet(codeBits[0], i)) {
				if (i == 0) // skip EV_SYN
					continue;
				ArrayList<Integer> codes = new ArrayList<Integer>();
				ioctlEVIOCGBIT(devicePath, codeBits[i], i, 0x2ff);
				for (int j = 0; j < 0x2ff; j++)
					if (isBitSet(codeBits[i], j))
						codes.add(j);
				supportedCodes.put(i, codes);
			}
		}
	}
	
	private boolean isBitSet(long[] bits, int i) {
		// For i = 70 this reads bits[1] and tests bit 6.
		return ((bits[longIndex(i)] >>> bitIndex(i)) & 1) != 0;
	}
	
	private int longIndex(int i) {
		return i / 64;
	}
	
	private int bitIndex(int i) {
		return i % 64;
	}

	/**
	 * Calculates how many longs will be needed to hold a given number of bits
	 * @param bits the number of bits to be contained
	 * @return the number of longs to hold that many bits
	 */
	private int longsForBits(int bits) {
		return ((bits-1) / 64) + 1;
	}
	
	private void dispatch(InputEvent event) {
		synchronized (listeners) {
			for (InputListener listener : listeners) {
				listener.onEvent(event);
			}
		}
	}

	private InputEvent readEvent() {
		try {
			eventBuffer.clear();
			// A single read may return fewer than 24 bytes, so it repeats until the buffer is
			// full.
			while (eventBuffer.hasRemaining()) {
				channel.read(eventBuffer);
			}
			eventBuffer.flip();
			return InputEvent.parse(eventBuffer.asShortBuffer(), devicePath);
		}
		catch (IOException ex) {
			if (ioErrorCount < 10) {
				logger.error("Error on I/O", ex);
				++ioErrorCount;
			}
		}
		
		return null;
	}
	
	public short getBustype() {
		return deviceIds[0];
	}
	
	public String getName() {
		return deviceName;
	}
	
	public short getVendor() {
		return deviceIds[2];
	}
	
	public Map<Integer, List<Integer>> getSupportedCodes () {
		return supportedCodes;
	}
	
	public short getProduct() {
		return deviceIds[1];
	}
	
	public int getEvdevVersion() {
		return evdevVersion;
	}
	
	public short getVersion() {
		return deviceIds[3];
	}
	
	native boolean ioctlGetID(String path, short[] ids);
	native int ioctlGetEvdevVersion(String path);
	native boolean ioctlGetDeviceName(String path, byte[] name);
	native boolean ioctlEVIOCGBIT(String path, long[] bits, int ev, int len);
	native boolean ioctlEVIOCGABS(String path, int[] bits, int abs);
	
	public AbsAxis getAbsAxis(int code) {
		AbsAxis axis = absAxes.get(code);
		if (axis == null) {
			axis = new AbsAxisImpl(this, code);
			absAxes.put(code, axis);
		}
		return axis;
	}
	
	public void addListener(InputListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Ends the reader thread and releases the device node.
	 */
	public void close() throws IOException {
		// Setting stopped first makes the loop exit after its current pass, and closing the
		// channel ends a read still blocked in readEvent with an IOException, which readEvent
		// catches.
		stopped = true;
		channel.close();
	}
}
