package ru.torteza.hdw.dev.printer.pos;

import java.io.File;
import java.io.IOException;

/**
 * Интерфейс для печати картинки
 */
public interface ImageApi {
    /**
     * Нормальный размер изображения, аналог 1го:1
     */
    int SIZE_NORMAL = 0;
    /**
     * Двойная ширина изображения, аналог 1го:2
     */
    int SIZE_DOUBLE_WIDTH = 1;
    /**
     * Двойная высота изображения, аналог 2го:1
     */
    int SIZE_DOUBLE_HEIGHT = 2;
    /**
     * Двойной размер, аналог 2го:2
     */
    int SIZE_DOUBLE = 3;

    /**
     * Загрузка логотипа
     * @param file файл с логотипом. Формат зависит от конкретного устройства.
     * @see #printImage(File, int)
     */
    void loadImage(File file) throws IOException, WrongImageException, InterruptedException;

    /**
     * Печать картинки
     * @param file файл с картинкой
     * @param size Размер изображения.
     * @see #SIZE_NORMAL
     * @see #SIZE_DOUBLE_WIDTH
     * @see #SIZE_DOUBLE_HEIGHT
     * @see #SIZE_DOUBLE
     * @see #loadImage(File)
     */
    void printImage(File file, int size) throws IOException, WrongImageException, InterruptedException;
}
