/*
 * Checked exception that carries the parser's syntax error as its cause.
 */
package ru.torteza.hardware.json;

public class JsonSyntaxException extends Exception {
    public JsonSyntaxException(Throwable e) {
        super(e);
    }
}
