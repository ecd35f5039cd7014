package ru.torteza.io;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Парсер, принимающий байты, начиная со старт байта и до энд байта.
 */
public class StartEndParser implements FrameParser {
	/**
	 * An empty buffer means the start byte has not been seen yet. Nothing is ever cleared, so one
	 * instance reads one frame.
	 */
	private final List<Byte> buffer = new LinkedList<>();
	private final byte startByte;
	private final int depth;
	private final int maxLength;
	private final byte endByte;
	private final int addLength;
	private List<Byte> skipped = null;


	/**
	 * Конструктор парсера по двум флагам и дополнительному количеству байт.
	 */
	public StartEndParser(byte startByte, byte endByte, int add) {
		this(startByte, 24, 128, endByte, add);
	}

	/**
	 * Конструктор парсера по двум флагам, дополнительному количеству байт, глубине поиска первого флага, максимальной
	 * длине.
	 */
	public StartEndParser(byte startByte, int depth, int maxLen, byte endByte, int add) {
		if (depth <= 0 || depth > 255) {
			throw new IllegalArgumentException("Depth is wrong: " + depth + ", value must be in range [0..255]");
		}
		if (maxLen <= 0) {
			throw new IllegalArgumentException("MaxLen is wrong: " + maxLen + ", value must be positive");
		}
		if (add < 0 || add > 16) {
			throw new IllegalArgumentException("Add is wrong: " + add + ", value must be in range [0..16]");
		}
		this.startByte = startByte;
		this.depth = depth;
		this.maxLength = maxLen;
		this.endByte = endByte;
		this.addLength = add;
	}

	@Override
	public boolean feed(byte value, ByteReader byteReader) throws IOException {
		if (buffer.isEmpty()) { //старт байт еще не получен
			if (value == startByte) { //обнаружен старт байт, помещаем его в буфер и продолжаем чтение
				buffer.add(value);
			} else { //продолжаем поиск старт байта
				if (skipped == null) {
					skipped = new LinkedList<>();
				}
				skipped.add(value);
				// Counts only bytes seen before the start byte: with depth 24, 24 bytes can be
				// skipped and the 25th throws.
				if (skipped.size() > depth) {
					throw new IOException("Can't find start byte " + ByteUtil.toHex(new byte[]{startByte}) + ", readed: " + ByteUtil.toHexFromList(skipped));
				}
			}
		} else { //если мы продолжаем читать кадр после обнаружения на предыдущих итерациях start байта
			buffer.add(value);
			if (value == endByte) { //в случае нахождения endByte
				// The frame runs from the start byte through the end byte, plus addLength bytes
				// read in one call. These extra bytes are not checked against maxLength.
				if (addLength > 0) { //если еще есть байты, которые надо дочитать, то читаем их
					byte[] read = byteReader.read(addLength);
					for (byte b : read) {
						buffer.add(b);
					}
				}
				return false;
			}
			// Checked after the end-byte test, so a frame that ends at exactly maxLength + 1 bytes
			// is still accepted.
			if (buffer.size() > maxLength) {
				throw new IOException("Value is too long: " + ByteUtil.toHexFromList(buffer));
			}
		}
		return true;
	}

	@Override
	public byte[] getData() {
		return ByteUtil.toPrimitiveArray(buffer);
	}
}
