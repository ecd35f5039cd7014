package ru.torteza.hdw.dev.epp;

/**
 * Обработчик событий получения пин-кода
 *
 */
public interface EppPlainPinListener extends EppKeyListener {
    public static final int ERROR_TIMEOUT = 1;      //Ошибка таймаута при запросе пин-кода
    public static final int ERROR_CANCEL = 2;   //Ошибка отмены при запросе пин-кода
    public static final int ERROR_IO = 4;       //Ошибка ввода/вывода при запросе пин-кода
    public static final int ERROR_EXTERNAL_CANCEL = 5;//Ошибка отмены при запросе пин-кода (отмена извне)
    public static final int ERROR_COMMON = 10; //Общая ошибка при запросе пин-кода

    /**
     * При вызове передается полученный пин-код
     *
     * @param pin полученный пин-код
     */
    void onPlainPin(String pin);

    /**
     * При вызове передается код ошибки полученная при выполнении запроса пин-кода
     *
     * @param error код полученной при выполнении запроса ошибки
     */
    void onError(int error);
}
