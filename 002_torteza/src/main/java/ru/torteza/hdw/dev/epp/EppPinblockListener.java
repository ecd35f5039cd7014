package ru.torteza.hdw.dev.epp;

/**
 * Обработчик событий получения пинблока
 *
 */
public interface EppPinblockListener extends EppKeyListener {

    int ERROR_TIMEOUT = 1; //Ошибка таймаута при запросе пинблока
    int ERROR_CANCEL = 2; //Ошибка отмены при запросе пинблока
    int ERROR_AUTH = 3; //Ошибка авторизации при запросе пинблока
    int ERROR_IO = 4; //Ошибка ввода/вывода при запросе пинблока
    int ERROR_EXTERNAL_CANCEL = 5; //Ошибка отмены при запросе пинблока (отмена извне)
    int ERROR_AUTH_KEY = 6; //Ошибка при запросе пинблока (ключ не найден или мастер ключи не загружены)
    int ERROR_KEY_VERIFY = 7; //Ошибка при запросе пинблока (неправильный мастер ключ)
    int ERROR_COMMON = 10; //Общая ошибка при запросе пинблока

    /**
     * При вызове передается полученный пинблок
     *
     * @param block полученный пинблок
     */
    void onPinblock(byte[] block);

    /**
     * При вызове передается код ошибки полученная при выполнении запроса пинблока
     *
     * @param error код полученной при выполнении запроса ошибки
     */
    void onError(int error);
}
