/*
 * Looks up localized texts in the messages bundle of this package. It keeps one static bundle and
 * locale that every caller shares.
 */
package ru.torteza.pos.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Работа с ресурсом сообщений
 */
public class Messages {

    private final static Logger logger = LoggerFactory.getLogger(Messages.class);
    private final static String bundleName = Messages.class.getPackage().getName() + ".messages";
    private static ResourceBundle bundle;


    private static Locale currentLocale;

    private Messages() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Возвращает локализуемый текст для заданного ключа
     * @param key ключ
     * @param locale локаль
     * @return текст
     */
    public static String getMessage(String key, Locale locale) {
        // A null key gives the text null, and a null locale uses the JVM default.
        if (key == null) {
            return "null";
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        try {
            //If change locale
            if (!locale.equals(currentLocale)) {
                currentLocale = locale;
                bundle = ResourceBundle.getBundle(bundleName, locale);
            }
            return bundle.getString(key);
        } catch (MissingResourceException | ClassCastException e) {
            logger.warn("No message: {},{}", key, locale);
            return key + "," + locale;
        }
    }

}
