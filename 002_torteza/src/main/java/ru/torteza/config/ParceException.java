/*
 * Checked exception for a configuration section that can't be parsed.
 */
package ru.torteza.config;

/**
 * Секция конфигурации не может быть разобрана
 */
public class ParceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParceException(String message) {
        super(message);
    }

    /**
     * Used to wrap the WrongPortFormatException thrown for a malformed port attribute.
     */
    public ParceException(Throwable cause) {
        super(cause);
    }
}
