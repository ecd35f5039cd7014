package ru.torteza.hdw.dev.epp;

/**
 * Данные для запроса пинблока
 *
 */
public class PinblockRequest {

    public final static int MODE_ISO0 = 0;
    private final String pan;
    private final int mode;
    private final EppPinblockListener listener;

    /**
     * Инициализация объекта для запроса пинблока
     *
     * @param pan номер карты
     * @param mode режим запроса пинблока
     * @param listener обработчик событий ввода с цифровой клавиатуры, а также
     * события на получение пинблока
     */
    public PinblockRequest(String pan, int mode, EppPinblockListener listener) {
        this.pan = pan;
        this.mode = mode;
        this.listener = listener;
    }

    public EppPinblockListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public String getPan() {
        return pan;
    }
}
