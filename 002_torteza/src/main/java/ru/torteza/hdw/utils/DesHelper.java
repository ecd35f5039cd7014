package ru.torteza.hdw.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesHelper {
    private DesHelper(){}

    public static byte[] createAnsi919Mac(byte[] key, byte[] data, int begin,
                                          int len) throws Exception {
        Mac m = Mac.getInstance("ISO9797Alg3Mac");
        m.init(new SecretKeySpec(key, "DES"));
        m.update(data, begin, len);
        return m.doFinal();
    }

    public static byte[] createAnsi99Mac(byte[] key, byte[] data, int begin,
                                         int len) throws Exception {
        Mac m = Mac.getInstance("DES", "BC");
        m.init(new SecretKeySpec(key, "DES"));
        m.update(data, begin, len);
        return m.doFinal();
    }

    public static byte[] createAnsi919Mac(byte[] key, byte[] data)
            throws Exception {
        Mac m = Mac.getInstance("ISO9797Alg3Mac");
        m.init(new SecretKeySpec(key, "DES"));
        return m.doFinal(data);
    }

    /**
     * Метод быстрого 2-стороннего шифрования данных.
     *
     * Алгоритм шифрование: 3DES; Режим шифрования:
     * ECB; Дополнение: NoPadding;
     *
     * @param data Данные для шифрования. Должны быть кратны 8.
     * @param key  Ключ для шифрования. Должен быть кратен 8.
     * @return Зашифрованные данные.
     * @throws InvalidKeyException Ошибка при инициализации шифровальщика.
     * @throws NoSuchAlgorithmException Ошибка при инициализации шифровальщика.
     * @throws java.security.NoSuchProviderException Ошибка при испоьзовании шифровальщика.
     * @throws javax.crypto.NoSuchPaddingException       Ошибка при испоьзовании шифровальщика.
     */
    public static byte[] encryptEcb(byte[] data, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException {
        if (data == null){
            throw new NullPointerException("Data must be specify");
        }
        if (data.length % 8 != 0){
            throw new IllegalArgumentException("Wrong data size");
        }
        if (key == null){
            throw new NullPointerException("Key must be specify");
        }
        if (key.length % 8 != 0){
            throw new IllegalArgumentException("Wrong key size");
        }
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        return c.update(data);
    }

    /**
     * Метод быстрого 2-стороннего дешифрования данных.
     *
     * Алгоритм шифрование: 3DES; Режим шифрования:
     * ECB; Дополнение: NoPadding;
     *
     * @param data Данные для дешифрования. Должны быть кратны 8.
     * @param key  Ключ для шифрования. Должен быть кратен 8.
     * @return Расшифрованные данные.
     */
    public static byte[] decryptEcb(byte[] data, byte[] key) throws Exception {
        if (data == null){
            throw new NullPointerException("Data must be specify");
        }
        if (data.length % 8 != 0){
            throw new IllegalArgumentException("Wrong data size");
        }
        if (key == null){
            throw new NullPointerException("Key must be specify");
        }
        if (key.length % 8 != 0){
            throw new IllegalArgumentException("Wrong key size");
        }
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return c.update(data);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        if (data == null){
            throw new NullPointerException("Data must be specify");
        }
        if (data.length % 8 != 0){
            throw new IllegalArgumentException("Wrong data size");
        }
        if (key == null){
            throw new NullPointerException("Key must be specify");
        }
        if (key.length % 8 != 0){
            throw new IllegalArgumentException("Wrong key size");
        }
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"),
                new IvParameterSpec(new byte[8]));
        return c.update(data);
    }
}
