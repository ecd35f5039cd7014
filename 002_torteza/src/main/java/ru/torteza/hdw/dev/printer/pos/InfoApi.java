package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Интерфейс для получения информации о принтере
 */
public interface InfoApi {
    /**
     * Получить идентификатор модели устройства
     * @return Id девайса
     */
    int getModelId() throws IOException;

    /**
     * Получение имени производителя
     * @return имя производителя
     */
    String getVendor() throws IOException;

    /**
     * Получение имени модели принтера
     * @return имя модели принтера
     */
    String getModel() throws IOException;

    /**
     * Версия прошивки устройства
     * @return версия прошивки устройства
     */
    String getFirmware() throws IOException;
}
