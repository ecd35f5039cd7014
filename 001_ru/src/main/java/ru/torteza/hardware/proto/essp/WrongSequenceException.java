package ru.torteza.hardware.proto.essp;

import java.io.IOException;

/**
 * The reply carries another sequence flag or address than the command it answers.
 */
public class WrongSequenceException extends IOException {

    public WrongSequenceException(String message) {
        super(message);
    }
}
