package ru.torteza.hdw.dev.printer.pos;

/**
 * Выполнение сервисных операций
 * 
 */
public interface SecurityApi {
	
	/**
	 * Выполнение сервисной процедуры 
	 * 
	 * @throws UnsupportedOperationException если данная возможность не поддерживается 
	 * устройством 
	 */
	void process() ;

}
