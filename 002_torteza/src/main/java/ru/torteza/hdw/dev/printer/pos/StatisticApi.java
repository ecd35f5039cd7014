package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Возможность получения статистики устройства
 * 
 */
public interface StatisticApi {

	/**
	 * Получение длины напечатанной обумаги в миллиметрах.  
	 * @return длина напечатанной обумаги в миллиметрах
	 * @throws IOException в случе возникновения ошибки ввода/вывода
	 * @throws UnsupportedOperationException если данная возможность не поддерживается 
	 * устройством 
	 */
	public String getPrintedLength() throws IOException;  
	
	/**
	 * Колличество полных отрезов бумаги.
	 * @return представление колличества полных отрезов бумаги.
	 * @throws IOException в случе возникновения ошибки ввода/вывода
	 * @throws UnsupportedOperationException если данная возможность не поддерживается 
	 * устройством 
	 */
	public String getCutsNumber() throws IOException;  
	
	/**
	 * Колличество использований ЧПЗ механизма
	 * @return Колличество использований ЧПЗ механизма
	 * @throws IOException в случе возникновения ошибки ввода/вывода
	 * @throws UnsupportedOperationException если данная возможность не поддерживается 
	 * устройством 
	 */
	public String getRetrackingNumber() throws IOException;  
	
	/**
	 * Колличество включений принтера в сеть
	 * @return Колличество включений принтера в сеть
	 * @throws IOException в случе возникновения ошибки ввода/вывода
	 * @throws UnsupportedOperationException если данная возможность не поддерживается 
	 * устройством 
	 */
	public String getPowerUpNumber() throws IOException;  
}
