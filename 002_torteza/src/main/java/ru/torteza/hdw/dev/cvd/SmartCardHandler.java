package ru.torteza.hdw.dev.cvd;

/**
 * Обработчик бесконтактной передачи данных с чипом карты
 *
 */
public class SmartCardHandler {
}
