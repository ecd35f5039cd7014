package ru.torteza.hdw.dev.epp;

import java.io.IOException;

import ru.torteza.hdw.base.Device;

/**
 * Шифрующий PIN-PAD (Encrypted pin pad).
 *
 */
public interface EncryptedPinPad extends Device {

    public static final int MODE_DISABLE = 0;
    /**
     * Режим ввода открытого ввода и функций загрузки
     */
    public static final int MODE_ENABLE = 1;
    /**
     * Режим выполнения криптографических функций
     */
    public static final int MODE_CRYPTO = 2;
    /**
     * Режим получения PinBlock
     */
    public static final int MODE_PINBLOCK = 3;
    /**
     * Режим получения PlainPin
     */
    public static final int MODE_PLAINPIN = 4;
    /**
     * Ключи из мастер карты
     */
    public static final int MASTER_MAP = 1;
    /**
     * Ключи из рабочей карты
     */
    public static final int WORK_MAP = 2;

    /**
     * Позволяет получить описание возможностей текущего устройства
     *
     * @return описание возможностей текущего устройства
     */
    public EppOptions getOptions();

    /**
     * Позволяет узнать текущий режим работы
     *
     * @return текущий режим работы
     */
    public int getMode();

    /**
     * Отключает ввод PIN
     */
    public void disable();

    /**
     * Включает ввод пассворда и ключей с возможностью контроля состояния ввода
     *
     * @param listener обработчик событий ввода пассворда и ключей с возможностью контроля состояния ввода
     */
    public void selectOpenMode(EppKeyListener listener);

    /**
     * Включение режима работы с криптографеческим API
     *
     * @return интерфейс для криптографических операций
     */
    public CryptoApi selectCryptoMode();

    /**
     * Включение режима получения пинблока
     *
     * @param req request объект запроса пинблока
     * @return интерфейс для освобождения ресурсов режима получения пинблока
     */
    public ReleaseApi selectPinBlockMode(PinblockRequest req);

    /**
     * Включение режим получения Plain PIN
     *
     * @param req request объект запроса пин-кода
     * @return интерфейс для освобождения ресурсов режима получения Plain PIN
     */
    public ReleaseApi selectPlainPinMode(PlainPinRequest req);

    /**
     * Позволяет узнать контрольное значение (KCV) загруженного ключа
     *
     * @param index карта ключей (MASTER_MAP или WORK_MAP)
     * @param type метка ключа
     * @throws KeyNotFoundException если ключ не найден
     * @throws IOException при ошибке ввода/вывода
     * @return контрольное значение ключа
     */
    public byte[] getKcv(int index, KeyTag type) throws KeyNotFoundException, IOException;
}
