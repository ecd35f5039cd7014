package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.hdw.base.Device;
import ru.torteza.hdw.dev.crd.CardReaderException;

/**
 * Contactless reader API. Enabling twice or disabling twice throws IllegalStateException, as does
 * any call after release.
 */
public interface RfidCardReader extends Device {

    /**
     * Включает устойство
     *
     * @param listener уведомления об изменении состояния карты
     * @throws IllegalStateException если устройство уже включено
     */
    void enableDevice(RfidCardStateListener listener);


    /**
     * Выключает устройство
     *
     * @throws IllegalStateException если устройство уже выключено
     */
    void disableDevice();

    /**
     * Проверяет включено ли устройство или нет
     *
     * @return true если включено
     */
    boolean isEnabled();


    /**
     * Освобождает ресурсы необходимые для работы с устройтвом.
     * После вызова метода любые действия над устройтвом выполняемые методам {@link RfidCardReader} приведут к исключению {@link java.lang.IllegalStateException}
     */
    void release();

    /**
     * Возвращает информацию о устройстве
     *
     * @return информация
     */
    RfidDescriptor getDescription();


    /**
     * Returns the atq, sak and uid reported when a card is activated in mode A.
     */
    ActivateA activateCardModeA() throws CardReaderException;

}
