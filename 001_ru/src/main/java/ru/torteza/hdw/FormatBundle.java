package ru.torteza.hdw;

import java.util.ResourceBundle;

/**
 * Класс оболочка бандла с информацией по форматированию ключей
 */
class FormatBundle {

    /**
     * Бандл ошибок для конкретного модуля
     */
    private ResourceBundle bundle;

    /**
     * Формат ключа ошибки
     */
    private String keyFormat;

    /**
     * Both arguments are required, since Result.resolveMessage uses them without null checks.
     */
    public FormatBundle(ResourceBundle bundle, String keyFormat) {
        if (bundle == null) {
            throw new IllegalArgumentException("ResourceBundle is null");
        }
        if (keyFormat == null) {
            throw new IllegalArgumentException("Format is null");
        }
        this.bundle = bundle;
        this.keyFormat = keyFormat;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public String getKeyFormat() {
        return keyFormat;
    }
}
