package ru.torteza.hdw.dev.epp;

/**
 * Возможные режимы для загрузки ключей в EPP
 */
public enum KeyType {
    /**
     * Загрузка мастер ключа
     */
    MasterKey,
    /**
     * Загрузка рабочего ключа
     */
    WorkKey;
}
