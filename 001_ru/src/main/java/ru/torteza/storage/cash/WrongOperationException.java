/*
 * Unchecked error for an operation that a box does not support.
 */
package ru.torteza.storage.cash;

public class WrongOperationException extends RuntimeException {

    public WrongOperationException(String mess) {
        super(mess);
    }
}
