package ru.torteza.hdw.dev.epp;

/**
 * Интерфейс для операций шифровании и вычислении кодов аутентификации сообщения
 *
 */
public interface CryptoApi extends ReleaseApi {

    /**
     * Вычисление кода аутентификации сообщения
     *
     * @param mode режим вычисления MAC
     * @param data данные для которых вычисляется MAC
     * @param len размер данных
     * @return код аутентификации сообщения
     * @throws CryptoException если произошла ошибка
     */
    byte[] mac(MacMode mode, byte[] data, int len) throws CryptoException;

    /**
     * Вычисление кода аутентификации сообщения
     *
     * @param mode режим вычисления MAC
     * @param data данные для которых вычисляется MAC
     * @return код аутентификации сообщения
     * @throws CryptoException если произошла ошибка
     */
    public byte[] mac(byte[] data, int mode) throws CryptoException;

    /**
     * Зашифрование данных
     *
     * @param mode режим шифрования
     * @param data данные для зашифрования
     * @return зашифрованные данные или null если шифрование завершилось неудачей
     * @throws CryptoException если произошла ошибка
     */
    byte[] encrypt(EncryptMode mode, byte[] data) throws CryptoException;

    /**
     * Расшифрование данных
     *
     * @param mode режим шифрования
     * @param data данные для расшифрования
     * @return расшифрованные данные или null если шифрование завершилось неудачей
     * @throws CryptoException если произошла ошибка
     */
    byte[] decrypt(EncryptMode mode, byte[] data) throws CryptoException;

    /**
     * Загрузка рабочего ключа
     *
     * @param tag метка с типом загружаемого рабочего ключа
     * @param data данные ключа
     * @throws CryptoException если произошла ошибка
     */
    void loadWorkKey(KeyTag tag, byte[] data) throws CryptoException;

    /**
     * Позволяет узнать поддерживается ли указанный режим вычисления
     * кода аутентификации сообщения
     *
     * @param macMode режим вычисления кода аутентификации сообщения
     * @return true если режим поддерживается
     */
    public boolean isMacModeSupport(MacMode macMode);
}
