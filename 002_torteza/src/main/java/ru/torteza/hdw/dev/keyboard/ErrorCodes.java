package ru.torteza.hdw.dev.keyboard;

/**
 * Integer result codes for the keyboard. OK (0) is also what VoidExtKeyboard returns.
 */
public class ErrorCodes {
   public static final int OK = 0;
   public static final int ERROR_NO_PARAMS  = 1; // Обработчику не заданы все необходимые параметры
}
