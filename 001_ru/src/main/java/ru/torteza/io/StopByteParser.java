package ru.torteza.io;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Парсер, ищущий кадры с конечным байтом. Альтернативное название - парсер с разделителем.
 */
public class StopByteParser implements FrameParser {
	private final List<Byte> buffer = new LinkedList<>();
	private final byte stopByte;
	private final int depth;

	/**
	 * Создание парсера всех байтов до стоп байта включая его.
	 * 
	 * @param stopByte стоп байт
	 * @param depth максимальная длина до стоп байта, по которое ищется стоп байт
	 */
	public StopByteParser(byte stopByte, int depth) {
		if (depth <= 0 || depth > 1024) {
			throw new IllegalArgumentException("Depth is wrong: " + depth + ", value must be in range [0..1024]");
		}
		this.stopByte = stopByte;
		this.depth = depth;
	}

	/**
	 * Создание парсера всех байтов до стоп байта включая его, по умолчанию для максимального поиска используется 255 байт
	 */
	public StopByteParser(byte stopByte) {
		this(stopByte, 255);
	}

	@Override
	public boolean feed(byte value, ByteReader reader) throws IOException {
		buffer.add(value);
		// The stop byte is kept in the frame and tested before the length. With depth 255, up to
		// 255 bytes may precede it, and the 256th byte must be the stop byte.
		if (value == stopByte) {
			return false;
		}
		if (buffer.size() > depth) {
			throw new IOException("Can't find stop byte " + ByteUtil.toHex(new byte[]{stopByte}) + ", readed: " + ByteUtil.toHexFromList(buffer));
		}
		return true;
	}

	@Override
	public byte[] getData() {
		return ByteUtil.collectionToBytes(buffer);
	}
}
