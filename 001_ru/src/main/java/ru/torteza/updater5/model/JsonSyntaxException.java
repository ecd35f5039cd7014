/*
 * Checked exception that carries a JSON parse failure as its cause.
 */
package ru.torteza.updater5.model;

public class JsonSyntaxException extends Exception {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
