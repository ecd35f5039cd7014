package ru.torteza.io;

/**
 * Интерфейс записи байт
 */
public interface ByteSink {
	/**
	 * Запись массива байт
	 */
	void write(byte... data);
}
