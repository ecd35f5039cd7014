package ru.torteza.hdw.dev.epp;

/**
 * Данные для запроса пин-кода
 *
 */
public class PlainPinRequest {

    private final EppPlainPinListener listener;

    /**
     * Инициализация объекта для запроса пин-кода
     *
     * @param listener обработчик событий ввода с цифровой клавиатуры, а также
     *                 события на получение пин-кода
     */
    public PlainPinRequest(EppPlainPinListener listener) {
        this.listener = listener;
    }

    public EppPlainPinListener getListener() {
        return listener;
    }
}
