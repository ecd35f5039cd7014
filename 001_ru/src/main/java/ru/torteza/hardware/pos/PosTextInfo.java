package ru.torteza.hardware.pos;

import java.io.IOException;

/**
 * Raw text replies from the printer; PosTextInfoReader returns "-" when a query gets no answer.
 */
public interface PosTextInfo {

    /**
     * Печатает строку состояния принтера в формате: xxxxxx,yyyyyy
     * <p/>
     * xxxxxx – версия прошивки печатающего устройства.
     * <p/>
     * yyyyyy – счетчик производительности печатающей головки.
     *
     * @return информация в специальном формате
     * @throws IOException
     */
    String readFirstInfo() throws IOException;

    /**
     * Получает серийные номера для платы управления и для печатающей платы
     *
     * @return информация в специальном формате
     * @throws IOException
     */
    String readSecondInfo() throws IOException;

    /**
     * служебное чтение
     */
    String readThirdInfo() throws IOException;

    /**
     * служебное чтение
     */
    String readFourthInfo() throws IOException;
}
