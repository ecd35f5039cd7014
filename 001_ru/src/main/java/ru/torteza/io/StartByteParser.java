package ru.torteza.io;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Реализация парсера, начинающего чтение кадра с обнаружения старт байта. Дополнительно возможно указание, сколько
 * байт, включая сам старт бит, читать, и максимальная позиция, на которой может находиться старт бит (т.е. сколько
 * байтов можно пропустить перед тем, как успешно обнаружить старт бит и начать чтение).
 */
public class StartByteParser implements FrameParser {
	private final Set<Byte> startBytes;
	private final int count;
	private final int depth;
	private byte[] result;
	private List<Byte> skipped;

	/**
	 * Конструктор по старт байту и количеству байтов, которые надо прочитать, включая сам старт байт. Позиция поиска
	 * принимается по умолчанию
	 */
	public StartByteParser(byte start, int count) {
		this(start, count, 24);
	}

	public StartByteParser(byte start, int count, int depth) {
		this(toSet(start), count, depth);
	}

	//конвертация одного байта в set
	private static Set<Byte> toSet(byte start) {
		Set<Byte> set = new HashSet<>();
		set.add(start);
		return set;
	}

	/**
	 * Конструктор по старт байтам и количеству байтов, которые надо прочитать, включая сам старт байт. Позиция поиска
	 * принимается по умолчанию
	 */
	public StartByteParser(Set<Byte> startBytes, int count) {
		this(startBytes, count, 24);
	}

	/**
	 * Конструктор парсера по старт байтам, количеству байт, которые надо прочитать (включая сам старт байтам) и
	 * глубине, через которую возможно обнаружить старт байт.
	 * 
	 * @param startBytes множество старт байт, которым может начинаться протокол
	 * @param count количество байт включая старт
	 * @param depth количество байт, которые можно пропустить, чтобы найти старт байт
	 */
	public StartByteParser(Set<Byte> startBytes, int count, int depth) {
		if (startBytes == null || startBytes.isEmpty()) {
			throw new IllegalArgumentException("Targets must be filled");
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Count is wrong: " + count + ", value must be positive");
		}
		if (depth <= 0 || depth > 255) {
			throw new IllegalArgumentException("Depth is wrong: " + depth + ", value must be in range [0..255]");
		}
		// The set is kept by reference, so changing it later changes which bytes start a frame.
		this.startBytes = startBytes;
		this.count = count;
		this.depth = depth;
	}

	@Override
	public boolean feed(byte value, ByteReader byteReader) throws IOException {
		// Any byte from the set both starts and finishes the frame in one step. The rest is read
		// at once: with count 5, the reader is asked for 4 bytes.
		if (startBytes.contains(value)) {
			if (count > 1) {
				byte[] bytes = byteReader.read(count - 1);
				result = new byte[count];
				result[0] = value;
				// result is always count bytes long. If read returns fewer bytes, the tail keeps
				// zeros.
				System.arraycopy(bytes, 0, result, 1, bytes.length);
			} else {
				result = new byte[]{value};
			}
			return false;
		} else {
			if (skipped == null) {
				skipped = new LinkedList<>();
			}
			skipped.add(value);
			// Only bytes seen before the start count here: with depth 24, 24 bytes may be skipped
			// and the 25th throws.
			if (skipped.size() > depth) {
				throw new IOException("Can't find start byte " + ByteUtil.toHexFromList(startBytes) + ", readed: " + ByteUtil.toHexFromList(skipped));
			}
			return true;
		}
	}

	@Override
	public byte[] getData() {
		return result;
	}
}
