package ru.torteza.hdw;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Кэш ресурсных бандлов
 */
final class BundleCache {

    /**
     * Возвращает бандл с именем {пакет контекста}{suffix}, кэшируя его по имени пакета
     *
     * @param cache Кэш
     * @param context Контекст класс получения бандла
     * @param suffix Суффикс поиска
     * @return Объект бандла
     */
    static synchronized ResourceBundle getBundle(Map<String, ResourceBundle> cache, Class context, String suffix) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        // The cache key omits suffix, so each suffix needs its own cache map. FlagDescriber and
        // Result each keep a separate one.
        final String fullName = context.getPackage().getName();

        ResourceBundle resource = cache.get(fullName);
        if (resource == null) {
            // Built on first request per package. A missing bundle throws MissingResourceException
            // and nothing is cached.
            resource = ResourceBundle.getBundle(fullName + suffix);
            cache.put(fullName, resource);
        }
        return resource;
    }
}
