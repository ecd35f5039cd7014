package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Базовый интерфейс для принтера POS-класса
 * Содержит все возможные команды, коорые только могут поддерживаться.
 * Часть этих методов может быть не поддержена конкретным устройством.
 */
public interface PosPrinterApi {
    /**
     * Отрезка поля на всю длину бумаги
     */
    int CUT_FULL = 0;
    /**
     * Надрезка
     */
    int CUT_PART = 1;

    /**
     * Открытие устройства
     * @throws IOException ошибки связи
     */
    void open() throws IOException;

    /**
     * Закрытие устройства
     */
    void close();

    /**
     * Инициализация работы принтера
     * @throws IOException ошибки связи
     */
    void init() throws IOException;

    /**
     * Сброс устройства в исходное состояние
     * Данную команду можно реализовать на нижнем уровне например путём вызова метода init.
     * @throws IOException ошибки связи
     */
    void reset() throws IOException;

    /**
     * Вывод интерфейса связи в виде строки
     * @return интерфейс связи в виде строки
     */
    String getPortAsStr();

    /**
     * Печать текста.
     * Все данные в строке PrintBlock(s) и специальные тэги уже распарсены, поэтому применяется
     * непосредственный вывод строки на принтер. Именно на данном этапе производится кодирование
     * кириллицы чтобы посимвольное составление буфера печати.
     * @param data информация для печати
     * @throws IOException ошибка обмена данными
     */
    void print(String data) throws IOException;

    /**
     * Прокрутка ленты вперед. Как правило используется перед резкой.
     * @param amount количество прокручиваемых строк
     * @throws IOException
     */
    void scroll(int amount) throws IOException;

    /**
     * Команда отрезки
     * @param type Тип резки. Доступные режимы:<br>
     *             {@link #CUT_FULL полная отрезка}<br>
     *             {@link #CUT_PART надрезка}.
     * @throws IOException
     */
    void cut(int type) throws IOException;

    /**
     * Дополнительная отмотка ленты вперед, например для взятия чека.
     * @param length длина выдачи.
     *               Данный параметр зависит от конкретной реализации, напримет можно указывать:<br>
     *               <ul>
     *                   <li>50 - на 5ть мм.</li>
     *                   <li>1 - на 1 мм.</li>
     *                   <li>1 - на 1 строку</li>
     *                   <li>...</li>
     *               </ul>
     * @throws IOException
     */
    void eject(int length) throws IOException;

    /**
     * Получить статус принтера.
     * @return объект текущего состояния принтера.
     * @throws IOException ошибки связи
     */
    PosPrinterState getStatus() throws IOException;

    /**
     * Получить индекс API, который предоставляет информацию об
     * устройстве
     * @return API для получения информации об устройтве
     */
    InfoApi getInfoApi();

    /**
     * Получить индекс API, который позволяет работать с
     * изображениями
     * @return API для работы с изображениями
     */
    ImageApi getImageApi();

    /**
     * Получить индекс API, который позволяет работать с
     * печатью штрихкодов
     * @return API для работы с печатью штрихкодов
     */
    BarcodeApi getBarcodeApi();

    /**
     * Получить индекс API, который предоставляет
     * статистику по работе принтера
     * @return API для работы с статистикой
     */
    StatisticApi getStatisticApi();

    /**
     * Font loading API. Like the other get*Api methods, it may return null when the device lacks
     * the feature.
     */
    LoadFontApi getLoadFontApi();

    /**
     * Security API. PosPrinter.print calls process once per call when this is non-null, after the
     * first statistics log and before printing. A null return from getInfoApi, getImageApi,
     * getStatisticApi or getSecurityApi makes PosPrinter skip that feature.
     */
    SecurityApi getSecurityApi();
}
