package ru.torteza.hdw.dev.epp;

/**
 * Хранилище UID преобразует строку в байты
 *
 */
public class TextUIDStore implements UIDStore {

    private final String uid16;
    private final String uid24;

    /**
     * Создание хранилища с uid в виде строк
     *
     * @param uid16 uid длиной 16 символов
     * @param uid24 uid длиной 24 символа
     */
    public TextUIDStore(String uid16, String uid24) {
        if (uid16 == null) {
            throw new NullPointerException("uid16");
        }
        if (uid16.length() != UIDStore.LEN16) {
            throw new IllegalArgumentException("uid16 must have size 16 bytes");
        }
        if (uid24 == null) {
            throw new NullPointerException("uid24");
        }
        if (uid24.length() != UIDStore.LEN24) {
            throw new IllegalArgumentException("uid24 must have size 24 bytes");
        }
        this.uid16 = uid16;
        this.uid24 = uid24;
    }

    /**
     * Возвращает ранее записанный UID в хранилище
     *
     * @param len длина запрашиваемого UID
     * @return значение ранее записанного UID
     * @throws IllegalArgumentException если длина не 16 и не 24
     */
    @Override
    public byte[] getUID(int len) {
        switch (len) {
            case UIDStore.LEN16: {
                return uid16.getBytes();
            }
            case UIDStore.LEN24: {
                return uid24.getBytes();
            }
            default: {
                throw new IllegalArgumentException("lenght must be 16 or 24 bytes");
            }
        }
    }
}
