/*
 * Base for operation outcomes that pair an integer code, a source label and optional data with a
 * message resolved once at construction. Code 0 means success, and codes 0 to -3 have fixed
 * English texts. Other codes are looked up in the context package's .errors bundle, using that
 * bundle's keys.format or else defaultKeyFormat. Callers either test isSuccess or use
 * requireSuccess and getDataOrThrow, which throw CodeException with source and message. The log
 * methods write one info line and return this for chaining.
 */
package ru.torteza.hdw;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.slf4j.Logger;

public abstract class Result<T> {

    /**
     * Кэш ресурс бандлов для ошибок
     */
    private static final Map<String, FormatBundle> bundleCache = new HashMap<>();

    private final String source;
    private final int code;
    private final String message;
    private T data;

    public Result(Class context, int code) {
        // The source becomes "n/a" and the data stays null.
        this(context, "n/a", code, null);
    }

    public Result(Class context, String source, int code) {
        this(context, source, code, null);
    }

    public Result(Class context, String source, T data) {
        // Supplying data always makes a success result with code 0.
        this(context, source, 0, data);
    }

    public Result(Class context, String source, int code, T data) {
        this.source = source;
        this.code = code;
        this.data = data;

        // defaultKeyFormat is overridable and runs here, before subclass fields are set, so an
        // override must not depend on them. For codes outside 0 to -3 a missing .errors bundle
        // makes construction fail with MissingResourceException.
        this.message = resolveMessage(context, code, defaultKeyFormat());
    }

    public String getMessage() {
        return message;
    }

    /**
     * Получение сообщения об ошибке по коду из бандла {пакет контекста}.errors
     *
     * @param context
     * @param code
     * @param keyFormat
     * @return
     */
    protected static String resolveMessage(Class context, int code, String keyFormat) {
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "Wrong answer";
            case -2:
                return "Conversion error";
            case -3:
                return "Command is not supported";
        }

        // Reached only for codes without fixed text, so successful results never touch resource
        // bundles.
        FormatBundle formatBundle = loadBundle(context, ".errors", keyFormat);

        // With the default format, code 5 gives the key error.5.
        String key = String.format(formatBundle.getKeyFormat(), code);
        try {
            return formatBundle.getBundle().getString(key);
        } catch (Throwable ex) {
            // A missing entry makes the key itself, such as error.5, the message.
            return key;
        }
    }

    /**
     * Возвращает бандл для сообщений ошибок
     *
     * @param context
     * @return
     */
    private static synchronized FormatBundle loadBundle(Class context, String fileName, String defaultKeyFormat) {
        if (context != null) {
            String packName = context.getPackage().getName();
            FormatBundle formatBundle = bundleCache.get(packName);
            if (formatBundle == null) {
                ResourceBundle bundle = ResourceBundle.getBundle(packName + fileName);
                // The default format passed by the first result from a package is cached. Later
                // subclasses with another default still get the cached one.
                String keyFormat = bundle.containsKey("keys.format")
                        ? bundle.getString("keys.format")
                        : defaultKeyFormat;
                formatBundle = new FormatBundle(bundle, keyFormat);
                bundleCache.put(packName, formatBundle);
            }
            return formatBundle;
        } else {
            throw new NullPointerException("Context is null");
        }
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public Result<T> requireSuccess() throws CodeException {
        if (code != 0) {
            throw new CodeException(code, source + ": " + message);
        }
        // Returning this lets a success check chain straight into getData or log.
        return this;
    }

    public T getDataOrThrow() throws CodeException {
        if (code != 0) {
            throw new CodeException(code, source + ": " + message);
        }
        return getData();
    }

    public Result<T> log(Logger logger) {
        // Data is printed through dataToString only when it is non-null.
        logger.info(this.source + ", res=" + code + "(" + message + ")" + (data != null ? ", data=" + dataToString() : ""));
        return this;
    }

    public Result<T> logWithPrefix(String prefix, Logger logger) {
        logger.info(prefix + ", res=" + code + "(" + message + ")" + (data != null ? ", data=" + dataToString() : ""));
        return this;
    }

    /**
     * Формат ключа ошибки, если в бандле ошибок не задан keys.format
     *
     * @return
     */
    public String defaultKeyFormat() {
        //error.${номер ошибки}
        return "error.%d";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Result<?> other = (Result<?>) obj;
        // The message is ignored. Data is compared with Objects.equals, so array data is equal
        // only when it is the same array instance.
        return this.code == other.code
                && Objects.equals(this.source, other.source)
                && Objects.equals(this.data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, code, data);
    }

    @Override
    public String toString() {
        return "Result{"
                + "error=" + code
                + ", data=" + data
                + '}';
    }

    private String dataToString() {

        // Object arrays and int, short and byte arrays print element by element. Other primitive
        // arrays, such as long[], fall back to their default toString.
        if (this.data.getClass().isArray()) {
            if (!this.data.getClass().getComponentType().isPrimitive()) {
                return Arrays.toString((Object[]) data);
            } else {
                Class<?> comp = this.data.getClass().getComponentType();
                if (comp.equals(Integer.TYPE)) {
                    return Arrays.toString((int[]) data);
                } else if (comp.equals(Short.TYPE)) {
                    return Arrays.toString((short[]) data);
                } else if (comp.equals(Byte.TYPE)) {
                    return Arrays.toString((byte[]) data);
                }
            }
        }

        return data.toString();
    }
    
    
}
