/*
 * Wraps an operation's outcome as an integer error code plus optional data. The error message is
 * looked up once, in the constructor, from a resource bundle named after the package of the
 * context class with ".errors" appended. Bundles are loaded once per package and cached in a
 * shared static map under a lock. Callers either test isOk, or call check or take, which throw
 * CodeException carrying the code and "function: message" when the code is not OK.
 */
package ru.torteza.hdw;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Операция завершенная с результатами. Код ошибки + данные.
 *
 * @param <T> Любые данные с результатом
 */
public class Result<T> {

    /**
     * Zero means success; the data-only constructor uses it, and isOk, check and take all compare
     * against it.
     */
    public static final int OK = 0;
    public static final int WRONG_ANS = -1;
    public static final int CONVERSION_ERROR = -2;

    private static final String KEYS_FORMAT = "keys.format";
    /**
     * Cache keyed by package name alone, so each package gets one holder whatever bundle suffix is
     * asked for; it is only touched inside the synchronized getBundleHolder.
     */
    private static final Map<String, BundleHolder> BUNDLES = new HashMap<>();

    private final String function;
    private final int error;
    private T data;
    private final String message;

    public Result(Class context, int error) {
        this(context, "n/a", error, null);
    }

    public Result(Class context, String function, int error) {
        this(context, function, error, null);
    }

    public Result(Class context, String function, T data) {
        this(context, function, 0, data);
    }

    public Result(Class context, String function, int error, T data) {
        this.function = function;
        this.error = error;
        this.data = data;
        // The message is resolved here, so a null context or a missing bundle makes the
        // constructor itself throw.
        message = getMessage(context, error);
    }

    public String getFunction() {
        return function;
    }

    public int getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return error == OK;
    }

    public Result<T> check() throws CodeException {
        if (error != OK) {
            throw new CodeException(error, function + ": " + message);
        }
        return this;
    }

    public T take() throws CodeException {
        if (error != OK) {
            throw new CodeException(error, function + ": " + message);
        }
        return getData();
    }

    public Result<T> log(Logger log) {
        log.info(function + ", res=" + error + "(" + message + ")" + (data != null ? ", data=" + data : ""));
        return this;
    }

    public static String getMessage(Class context, int error) {
        BundleHolder bh = getBundleHolder(context, ".errors");
        // The key comes from the bundle's keys.format pattern, or "error.%d" by default; error -2
        // then gives the key "error.-2".
        String key = String.format(bh.getFormat(), error);
        try {
            return bh.getBundle().getString(key);
        } catch (Throwable ex) {
            return key;
        }
    }

    @Override
    public String toString() {
        return "Result{" + "error=" + error + ", data=" + data + '}';
    }

    private static synchronized BundleHolder getBundleHolder(Class context, String name) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        String pkg = context.getPackage().getName();
        BundleHolder rb = BUNDLES.get(pkg);
        if (rb == null) {
            // ResourceBundle.getBundle throws MissingResourceException when no such bundle exists;
            // nothing is cached then, so the next call tries again.
            ResourceBundle bundle = ResourceBundle.getBundle(pkg + name);
            String kf = bundle.containsKey(KEYS_FORMAT) ? bundle.getString(KEYS_FORMAT) : "error.%d";
            rb = new BundleHolder(bundle, kf);
            BUNDLES.put(pkg, rb);
        }
        return rb;
    }

}
