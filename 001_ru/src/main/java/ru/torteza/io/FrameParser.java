package ru.torteza.io;

import java.io.IOException;

/**
 * Интерфейс парсера COM потока, принимающего байт и возвращающего признак завершения приема фрейма
 */
public interface FrameParser {
	/**
	 * Обработка текущего байта
	 * 
	 * @param value новый байт данных
	 * @param reader в случае необходимости парсер может дочитывать из потока дополнительные данные
	 * @return true, если можно продолжать прием, false - если прием прервать
	 * @throws IOException если кадр не удалось найти или прочитать
	 */
	boolean feed(byte value, ByteReader reader) throws IOException;

	/**
	 * Текущий принятый массив байт. Имеет смысл вызывать только в случае, если на feed получен false
	 */
	byte[] getData();
}
