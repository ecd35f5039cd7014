/*
 * Loads conf/app.properties once when the class initializes and answers typed configuration
 * lookups with defaults. String values are trimmed. Int values fall back to the default when
 * unparsable and are then clamped. Boolean values go through Boolean.parseBoolean. An IOException
 * during loading leaves an empty Properties, so every getter returns its default.
 */
package pro.obvarel.daemon.app;

import java.io.IOException;
import java.util.Properties;

import ru.torteza.daemon.files.FileUtils2;

/**
 * Конфигурация работы приложения
 */
public final class AppConfig {

    private static Properties properties = new Properties();

    static {
        try {
            properties = FileUtils2.loadProperties(FileUtils2.getFile("conf", "app.properties"));
        } catch (IOException e) {
            // ignore
        }
    }

    public static boolean isUpdateActive() {
        return getBooleanProperty("obvarel.update.active", true);
    }

    public static boolean isSessionDebug() {
        return getBooleanProperty("obvarel.session.debug", false);
    }

    public static boolean isTimezoneCheckEnabled() {
        return getBooleanProperty("time.timezonechecker.enable", true);
    }

    public static String getCurrency() {
        return getStringProperty("obvarel.currency", "RUB");
    }

    public static int getConnectionInterval() {
        // Default 300, clamped into 15..1200: a value of 10 gives 15, 5000 gives 1200, and abc
        // gives 300.
        return getIntProperty("connector.connection-interval", (60 * 5), 15, (60 * 20));
    }

    public static boolean isDeliverySearchOnline() {
        // True only for the exact, case-sensitive trimmed value online; an absent key or any other
        // value counts as offline.
        return "online".equals(getStringProperty("process.delivery.search", "offline"));
    }

    private static int getIntProperty(String key, int def, int min, int max) {
        int result;
        try {
            String str = getStringProperty(key, Integer.toString(def));
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            result = def;
        }
        // Clamping also applies to the default, and getStringProperty has already removed
        // surrounding whitespace, so " 30 " parses as 30.
        return clampInt(result, min, max);
    }

    private static boolean getBooleanProperty(String key, boolean def) {
        String property = properties.getProperty(key);
        // Boolean.parseBoolean ignores letter case and returns false for anything other than true,
        // so an unrecognised value reads as false, not as the default.
        return property == null ? def : Boolean.parseBoolean(property);
    }

    private static int clampInt(int what, int min, int max) {
        // A bound of zero or below turns off that side of the clamp, so min 0 would let negative
        // values through.
        if (min > 0) {
            if (what < min) {
                return min;
            }
        }
        if (max > 0) {
            if (what > max) {
                return max;
            }
        }
        return what;
    }

    private static String getStringProperty(String key, String def) {
        String property = properties.getProperty(key, def);
        return property == null ? null : property.trim();
    }
}
