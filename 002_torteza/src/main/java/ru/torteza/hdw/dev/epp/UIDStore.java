package ru.torteza.hdw.dev.epp;

/**
 * Хранилище UID. Позволяет хранить или выдавать уже
 * записанный UID
 *
 */
public interface UIDStore {

    int LEN16 = 16;
    int LEN24 = 24;

    /**
     * Возвращает ранее записанный UID в хранилище
     *
     * @param len длина запрашиваемого UID
     * @return значение ранее записанного UID
     * @throws IllegalArgumentException если неподходящая длина
     * или не было записи
     */
    byte[] getUID(int len);
}
