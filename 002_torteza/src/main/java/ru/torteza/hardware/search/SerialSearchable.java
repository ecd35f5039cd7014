package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

public interface SerialSearchable {
    boolean canSearch(SerialPort port);

    /**
     * Ищет на порту, порт может быть не установлен
     * @param port
     * @return
     * @throws NotFoundException
     */
    DeviceDescription search(SerialPort port) throws NotFoundException;
    /**
     * Функция возвращает идентификационную информацию устройства если возможно
     * @param port
     * @return 
     */
    String identity(SerialPort port);

    /**
     * Parameter sets for the given round, starting from 0; null or empty means nothing to try in
     * that round.
     */
    SerialParams[] getSearchParams(int order);
}
