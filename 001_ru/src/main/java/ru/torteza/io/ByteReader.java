package ru.torteza.io;

import java.io.IOException;

/**
 * Интерфейс чтения байт
 */
public interface ByteReader {
	/**
	 * Чтение массива байт
	 */
	byte[] read(int length) throws IOException;
}
