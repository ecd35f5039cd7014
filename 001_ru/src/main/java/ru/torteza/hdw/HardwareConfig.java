package ru.torteza.hdw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceClassNames;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.io.ByteUtil;

/**
 * Класс для доступа к hardware.properties
 * <p>
 * Формат настроек
 * {DeviceClass} - краткое наименование класса устройства
 * {deviceType} - тип устройства
 * <p>
 * {DeviceClass}.{deviceType}.{param} = {value}
 */
public class HardwareConfig {

    private static final Logger logger = LoggerFactory.getLogger(HardwareConfig.class);

    /**
     * Объект работы с настройками
     */
    private static final Properties properties = new Properties();

    /**
     * Базовая папка для поддиректорий
     */
    private static File baseDir = new File(".");

    static {
        // Path comes from the system property ralriro.hdw.configuration. Otherwise it defaults to
        // ./res/hardware.properties, relative to the working directory.
        String propertiesFile = System.getProperty("ralriro.hdw.configuration");
        if (propertiesFile == null || propertiesFile.isEmpty()) {
            propertiesFile = "./res/hardware" + ".properties";
        }

        File conf = new File(propertiesFile);

        // An absent or unreadable file leaves properties empty, so every lookup returns its
        // default.
        if (conf.canRead()) {
            try (InputStream input = new FileInputStream(conf)) {
                properties.load(input);
            } catch (IOException ex) {
                // Load errors are only logged, and the class still initializes.
                logger.error("Error on load hardware properties from " + conf.getAbsolutePath(), ex);
            }
        }
    }

    private HardwareConfig() {
    }

    /**
     * Получить версию плагина HW
     *
     * @return Version
     */
    public static String getVersion() {
        return "5.1.0";
    }

    //<editor-fold defaultstate="collapsed" desc="PROPERTIES">
    /**
     * Возвращает форматировщик pcsc информации
     * По умолчанию "" если форматирование не задано
     *
     * @return строка форматера
     */
    public static String getPcscFormatter() {
        // Surrounding whitespace is trimmed, so a blank value counts as no formatting.
        return System.getProperty("ralriro.hdw.pcsc.formatter", "").trim();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="BASE DIR OPTIONS">
    public static File resolveSubFolder(String sub) {
        // Resolved against baseDir, the working directory. A null or empty name is rejected.
        if (sub != null && !sub.isEmpty()) {
            return new File(baseDir, sub);
        } else {
            throw new IllegalArgumentException("Sub folder is empty");
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DEBUG OPTIONS">
    /**
     * Режим отладки ввода вывода устройства
     *
     * @return <code>true</code> если задано системное свойство ralriro.hdw.io.debug
     */
    public static boolean isDebugMode() {
        // Any value, even an empty one, turns debug on.
        return System.getProperty("ralriro.hdw.io.debug") != null;
    }
    //</editor-fold>

    public static byte[] getBytes(DeviceId id, String param, byte[] def) {
        String property = properties.getProperty(buildKey(id, param));
        // The value is decoded only when ByteUtil accepts it as hex. Otherwise def is returned.
        return ByteUtil.isHexString(property) ? ByteUtil.fromHex(property) : def;
    }

    public static byte[] getBytes(DeviceId id, String param) {
        return getBytes(id, param, null);
    }

    private static String buildKey(DeviceId id, String param) {
        if (id == null) {
            throw new IllegalArgumentException("DeviceId is null");
        }
        if (param == null || param.isEmpty()) {
            throw new IllegalArgumentException("Param is not set");
        }
        // Key is "{short class code}.{type}.{param}", matching the file format described above.
        return DeviceClassNames.getShortCode(id.getDeviceClass()) + "." + id.getType() + "." + param;
    }

}
