package ru.torteza.hdw.dev.epp;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Вспомогательные операции по зашифрованию данных при помощи
 * алгоритма DES, MAC.
 *
 */
public class CryptoUtils {

    /**
     * Вычисление кода аутентификации сообщения
     *
     * @param mode режим вычисления MAC
     * @param key ключ для вычисления MAC
     * @param data данные для которых вычисляется MAC
     * @param ofs смещение данных
     * @param len размер данных для расшифрования
     * @return код аутентификации сообщения
     * @throws CryptoException если произошла ошибка
     */
    public static byte[] mac(MacMode mode, byte[] key, byte[] data, int ofs, int len) throws CryptoException {

        try {
            if (mode == MacMode.X9_19) {
                Mac m = Mac.getInstance("ISO9797Alg3Mac", "BC");
                m.init(new SecretKeySpec(key, "DES"));
                m.update(data, ofs, len);
                return m.doFinal();
            } else {
                Mac m = Mac.getInstance("DES", "BC");
                m.init(new SecretKeySpec(key, "DES"));
                m.update(data, ofs, len);
                return m.doFinal();
            }
        } catch (Exception ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Вычисление кода аутентификации сообщения
     *
     * @param mode режим вычисления MAC
     * @param key ключ для вычисления MAC
     * @param data данные для которых вычисляется MAC
     * @return код аутентификации сообщения
     * @throws CryptoException если произошла ошибка
     */
    public static byte[] mac(MacMode mode, byte[] key, byte[] data) throws CryptoException {
        return mac(mode, key, data, 0, data.length);
    }

    /**
     * Зашифрование данных
     *
     * @param mode режим шифрования
     * @param key ключ для шифрования
     * @param data данные для зашифрования
     * @return зашифрованные данные или null если шифрование завершилось неудачей
     * @throws CryptoException если произошла ошибка
     */
    public static byte[] encrypt(EncryptMode mode, byte[] key, byte[] data) throws CryptoException {
        try {
            if (mode == EncryptMode.Ecb) {
                Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
                return c.update(data);
            } else { // Cbc
                Cipher c = Cipher.getInstance("DES/CBC/NoPadding", "BC");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
                return c.update(data);
            }
        } catch (Exception ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Расшифрование данных
     *
     * @param mode режим шифрования
     * @param key ключ для расшифрования
     * @param data данные для расшифрования
     * @return расшифрованные данные или null если шифрование завершилось неудачей
     * @throws CryptoException если произошла ошибка
     */
    public static byte[] decrypt(EncryptMode mode, byte[] key, byte[] data) throws CryptoException {
        try {
            if (mode == EncryptMode.Ecb) {
                Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
                return c.update(data);
            } else { // Cbc
                Cipher c = Cipher.getInstance("DES/CBC/NoPadding", "BC");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
                return c.update(data);
            }
        } catch (Exception ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Дополнение данных нулями до размера кратного блоку
     *
     * @param data исходные данные
     * @param blockSize размер блока
     * @return исходные данные если они кратны размеру блока,
     * данные дополненные нулями если они не кратны размеру блока
     * @throws NullPointerException если data = null
     * @throws IllegalArgumentException если blockSize <= 0
     */
    public static byte[] zeroPadding(byte[] data, int blockSize) {
        if (data == null) {
            throw new NullPointerException("Data is not set");
        }
        if (blockSize <= 0) {
            throw new IllegalArgumentException("Block size must be positive");
        }
        if (data.length % blockSize != 0) {
            byte[] pd = new byte[data.length + (blockSize - (data.length % blockSize))];
            System.arraycopy(data, 0, pd, 0, data.length);
            return pd;
        } else {
            return data;
        }
    }

    /**
     * Обрезание данных до требуемого размера
     *
     * @param data исходные данные
     * @param size размер требуемых данных
     * @return данные с заданным размером
     * @throws NullPointerException если data = null
     * @throws IllegalArgumentException если size <= 0 или size > data.length
     */
    public static byte[] getFirstOf(byte[] data, int size) {
        if (data == null) {
            throw new NullPointerException("Data is not set");
        }
        if (size <= 0 || size > data.length) {
            throw new IllegalArgumentException("Block size must be positive");
        }
        if (data.length > size) {
            byte[] pd = new byte[size];
            System.arraycopy(data, 0, pd, 0, size);
            return pd;
        } else {
            return data;
        }
    }
}
