package ru.torteza.io;

import java.io.IOException;

/**
 * Интерфейс обмена с оборудованием через порт
 */
public interface Port extends ByteReader {
	/**
	 * Возвращает тип порта
	 */
	PortType getType();

	/**
	 * Установление соединения с устройством. Исключения {@link PortNotExistException}, {@link WrongTypePortException} и
	 * {@link PortBusyException} являются подклассами {@link IOException}, то есть при желании их можно разделять
	 * 
	 * @throws PortNotExistException если порт, на который указывает порт не существует
	 * @throws WrongTypePortException если тип порта не соответствует реализации
	 * @throws PortBusyException если порт используется другой программой (монопольный режим и т.п.)
	 * @throws IOException если во время настройки соединения возникла ошибка
	 */
	void open() throws PortNotExistException, WrongTypePortException, PortBusyException, IOException;

	/**
	 * Запись в порт последовательности байт
	 */
	void write(byte... value) throws IOException;

	/**
	 * Запись в порт одного байта. Метод устарел, используйте {@link #write(byte...)}
	 */
	@Deprecated
	void write(byte value) throws IOException;

	/**
	 * Представление порта в виде строки
	 */
	String asStr();

	/**
	 * Имя порта, как оно было передано при создании
	 */
	String getName();

	/**
	 * Закрытие соединения с устройством
	 */
	void close();
}
