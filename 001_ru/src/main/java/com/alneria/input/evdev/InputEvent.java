/*
 * Decodes one raw 24-byte input event from a little-endian short view into public fields and tags
 * it with the device path it came from. parse is the only way to create one.
 */
package com.alneria.input.evdev;

import java.io.IOException;
import java.nio.ShortBuffer;

public class InputEvent {
	public long timeSec;
	public long timeUsec;
	public short type;
	public short code;
	public int value;
	public String device;
	
	public static InputEvent parse(ShortBuffer buffer, String device) throws IOException {
		InputEvent event = new InputEvent();
		
		// little-endian 16-bit words, masked so that sign extension does not spill into higher words
		event.timeSec = (buffer.get() & 0xFFFFL) | 
			(buffer.get() & 0xFFFFL) << 16 |
			(buffer.get() & 0xFFFFL) << 32 |
			(long)buffer.get() << 48;
		
		event.timeUsec = (buffer.get() & 0xFFFFL) | 
				(buffer.get() & 0xFFFFL) << 16 |
				(buffer.get() & 0xFFFFL) << 32 |
				(long)buffer.get() << 48;
		
		event.type = buffer.get();
		event.code = buffer.get();
		// For the words 0x0001 and 0xFFFF the value is 0xFFFF0001, which is -65535, because the
		// high word keeps its sign.
		event.value = (buffer.get() & 0xFFFF) | 
				buffer.get() << 16;
		event.device = device;
		
		return event;
	}
	
	private InputEvent() {		
	}

	public short getType() {
		return type;
	}
	
	public short getCode() {
		return code;
	}
	
	public int getValue() {
		return value;
	}



	@Override
	public String toString() {
		// timeUsec is zero-padded to six digits, so 5 microseconds prints as .000005.
		return String.format("Event: time %d.%06d, type %d, code %d, value %02x", 
				timeSec, timeUsec, type, code, value);
	}
}
