package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Интерфейс для печати штрихкодов
 */
public interface BarcodeApi {
    //region Возможные типы поддерживаемых кодов
    int TYPE_QRCODE = 1;
    /**
     * Each type is a distinct bit so that getSupportedTypes can combine them. For example, QR plus
     * DataMatrix gives 1 + 4 = 5.
     */
    int TYPE_PDF417 = 2;
    int TYPE_DATA_MATRIX = 4;
    //endregion

    /**
     * Получить битовую маску элементов TYPE_* поддерживаемых кодов
     * @return битовая маска
     */
    int getSupportedTypes();

    /**
     * Печать штрихкода.
     * Внимание, что формат данных QR-кода не стандартизован и у каждого производителя может быть
     * свой. Поэтому кодировать данные в штрихкод нужно самостоятельно, а уже тут итоговая строка
     * печатается "как есть".
     * @param barcodeData данные для кодирования в штрихкод
     * @throws IOException ошибки связи
     */
    void printBarocode(String barcodeData) throws IOException;
}
