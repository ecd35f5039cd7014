package ru.torteza.hdw.dev.epp;

/**
 * Обработчик событий ввода ключей на цифровой клавиатуре
 *
 */
public interface EppKeyListener {

    /**
     * Нажатие обычной клавиши
     * @param key символ нажатия
     */
    void onPressKey(char key);

    /**
     * Нажатие специализированной клавиши
     * @param spec код нажатой клавиши
     */
    void onPressSpec(int spec);
    public static final int KEY_ENTER = 0;
    public static final int KEY_CANCEL = 1;
    public static final int KEY_CORRECT = 2;
    public static final int KEY_SPACE = 3;
    public static final int KEY_DOT = 4;
    public static final int KEY_DOUBLE_ZERO = 5;
}
