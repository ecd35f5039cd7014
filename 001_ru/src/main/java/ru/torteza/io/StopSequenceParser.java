package ru.torteza.io;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Парсер, ищущий кадры, завершающиеся стоп-последовательностями байтов. Альтернативное название - парсер с разделителем.
 */
public class StopSequenceParser implements FrameParser {
	private final List<Byte> buffer = new LinkedList<>();
	private final List<byte[]> stopSequences;
	private final int depth;

	/**
	 * Создание парсера всех байтов до стоп последовательности включая ее.
	 * 
	 * @param stopSequence стоп последовательность
	 * @param depth глубина поиска стоп последовательности с момента старта кадра
	 */
	public StopSequenceParser(byte[] stopSequence, int depth) {
		this(toList(stopSequence), depth);
	}

	/**
	 * Создание парсера всех байтов до стоп последовательности включая ее.
	 * 
	 * @param stopSequences возможные стоп последовательности
	 * @param depth глубина поиска стоп последовательности с момента старта кадра
	 */
	public StopSequenceParser(List<byte[]> stopSequences, int depth) {
		if (stopSequences == null || stopSequences.isEmpty()) {
			throw new IllegalArgumentException("Stop chains is not found");
		}
		if (depth <= 0 || depth > 1024) {
			throw new IllegalArgumentException("Depth is wrong: " + depth + ", value must be in range [0..1024]");
		}
		// The list and its arrays are kept by reference, not copied.
		this.stopSequences = stopSequences;
		this.depth = depth;
	}

	//преобразование byte[] в List<byte[]> с одним элементом
	private static List<byte[]> toList(byte[] stopSequence) {
		List<byte[]> list = new LinkedList<>();
		list.add(stopSequence);
		return list;
	}

	@Override
	public boolean feed(byte value, ByteReader reader) throws IOException {
		buffer.add(value);
		// Tested on every byte before the length check, so a sequence that completes at byte depth
		// + 1 is still accepted. The stop sequence stays in the frame.
		if (endsWithStopSequence()) {
			return false;
		}
		if (buffer.size() > depth) {
			throw new IOException("Can't find stop sequence, readed: " + ByteUtil.toHexFromList(buffer));
		}
		return true;
	}

	@Override
	public byte[] getData() {
		return ByteUtil.collectionToBytes(buffer);
	}

	//проверка приема на завершение стоп последовательсностью байтов
	private boolean endsWithStopSequence() {
		// Sequences are tried in list order and compared from the last byte backwards; any longer
		// than the buffer are skipped. An empty sequence matches at once, ending the frame on its
		// first byte.
		for (byte[] stopSequence : stopSequences) {
			if (buffer.size() >= stopSequence.length) {
				boolean equal = true;
				for (int i = 0; i < stopSequence.length; i++) {
					byte expected = stopSequence[stopSequence.length - 1 - i];
					byte received = buffer.get(buffer.size() - 1 - i);
					if (expected != received) {
						equal = false;
						break;
					}
				}
				if (equal) {
					return true;
				}
			}
		}
		return false;
	}
}
