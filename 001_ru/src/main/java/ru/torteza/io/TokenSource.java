package ru.torteza.io;

/**
 * Интерфейс для получения символов из некоторого буфера
 */
public interface TokenSource {
	/**
	 * Метод для получения i-го симола
	 * 
	 * @param i - номер символа, начиная с 0
	 * @return i-й символ
	 */
	char getToken(int i, int argsCount);
}
