package ru.torteza.io;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Реализация парсера, начинающего чтение кадра с обнаружения старт последовательности. Дополнительно возможно
 * указание, сколько байт, включая саму стартовую последовательность, надо прочитать.
 */
public class StartSequenceParser implements FrameParser {
	private final List<Byte> buffer = new LinkedList<>();
	private final byte[] startSequence;
	private final int count;
	private final int depth;
	private List<Byte> skipped;

	/**
	 * Конструктор по старт байтам и количеству байтов, которые надо прочитать, включая сами старт байты. Позиция
	 * поиска принимается по умолчанию
	 */
	public StartSequenceParser(byte[] startSequence, int count) {
		this(startSequence, count, 24);
	}

	/**
	 * Конструктор парсера по стартовой последовательности байтам, количеству байт, которые надо прочитать (включая саму
	 * последовательность) и глубине, через которую возможно обнаружить старт байт.
	 * 
	 * @param startSequence стартовая последовательность байтов, которой может начинаться протокол
	 * @param count количество байт включая старт последовательность
	 * @param depth количество байт, которые можно пропустить, чтобы найти старт последовательность
	 */
	public StartSequenceParser(byte[] startSequence, int count, int depth) {
		if (startSequence == null || startSequence.length < 2 || startSequence.length > 4) {
			throw new IllegalArgumentException("Start len must be in range 2..4");
		}
		if (count < startSequence.length) {
			throw new IllegalArgumentException("Count is wrong: " + count + ", value must be equals or great start len");
		}
		if (depth <= 0 || depth > 255) {
			throw new IllegalArgumentException("Depth is wrong: " + depth + ", value must be in range [0..255]");
		}
		this.startSequence = startSequence;
		this.count = count;
		this.depth = depth;
	}

	@Override
	public boolean feed(byte value, ByteReader byteReader) throws IOException {
		buffer.add(value);
		// Leading bytes are dropped one at a time until the buffer is a prefix of the start
		// sequence, so overlaps are found. With start 10 02, input 10 10 02 drops the first 10 and
		// completes on 02.
		while (!buffer.isEmpty() && !matchesStart()) {
			if (skipped == null) {
				skipped = new LinkedList<>();
			}
			skipped.add(buffer.get(0));
			// Checked with > before removal, so with depth 24 up to 24 bytes can be skipped and
			// the 25th throws.
			if (skipped.size() > depth) {
				throw new IOException("Can't find start sequence, readed: " + ByteUtil.toHexFromList(skipped));
			}
			buffer.remove(0);
		}
		// Until this point the buffer never grows past the start sequence length, so equality
		// means the whole sequence matched. The remaining count - length bytes are then read in
		// one call.
		if (buffer.size() == startSequence.length) { //если получили всю стартовую последовательность
			if (count > startSequence.length) { //если надо прочитать еще байты
				byte[] extraBytes = byteReader.read(count - buffer.size());
				for (byte bytes : extraBytes) {
					buffer.add(bytes);
				}
			}
			return false;
		}
		return true;
	}

	//проверка текущего приема на начинающийся со стартовой последовательности байт
	private boolean matchesStart() {
		for (int i = 0; i < buffer.size(); i++) {
			if (i >= startSequence.length) {
				return true;
			}
			if (buffer.get(i) != startSequence[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public byte[] getData() {
		return ByteUtil.collectionToBytes(buffer);
	}
}
