package ru.torteza.hdw.dev.epp;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

/**
 * Данные для создания объекта EPP
 *
 */
public class EppConfiguration extends SerialDevConfiguration {

    private EppOptions eppOptions;

    /**
     * Создание конфигурации для загрузки EPP
     *
     * @param enable флаг показывает загружаться ли устройство или нет
     * @param type тип драйвера для загрузки
     * @param port последовательный COM порт
     */
    public EppConfiguration(boolean enable, String type, SerialPort port) {
        super(enable, type, port);
    }

    /**
     * Создание конфигурации для загрузки EPP
     *
     * @param enable флаг показывает загружаться ли устройство или нет
     * @param type тип драйвера для загрузки
     * @param port последовательный COM порт
     * @param eppOptions дополнительные опции EPP
     */
    public EppConfiguration(boolean enable, String type, SerialPort port, EppOptions eppOptions) {
        super(enable, type, port);
        this.eppOptions = eppOptions;
    }

    /**
     * Создание конфигурации для загрузки EPP
     *
     * @param enable флаг показывает загружаться ли устройство или нет
     * @param type тип драйвера для загрузки
     * @param port последовательный COM порт
     * @param eppOptions дополнительные опции EPP
     * @param logicalName логическое имя устройства для доступа через XFS
     */
    public EppConfiguration(boolean enable, String type, SerialPort port, EppOptions eppOptions, String logicalName) {
        super(enable, type, port, logicalName);
        this.eppOptions = eppOptions;
    }

    public EppOptions getEppOptions() {
        return eppOptions;
    }

    @Override
    public String toString() {
        return "EppConfiguration{" + "enable=" + isEnable() + ", type=" + getType() + ", port=" + getPort() + ", eppOptions=" + eppOptions + '}';
    }
}
