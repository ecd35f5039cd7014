package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

/**
 * A null from find means the searched device itself answered. Absence is reported only through
 * NotFoundException.
 */
public interface PortProbe {

    /**
     * Поиск устройства на порту
     * Имя порта можно получить при помощи UsbPort.getName()
     *
     * @param port Порт
     * @return Описатель найденного устройства, если он отличается от искомого, иначе null
     * @throws NotFoundException
     */
    DeviceDescription find(UsbPort port) throws NotFoundException;

    /**
     * Чтение серийного номера со слота
     *
     * @param port Порт
     * @return Строка серийного номера
     */
    String readSerial(UsbPort port);
}
