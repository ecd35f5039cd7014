/*
 * Result subclass for reader commands. Each instance is tagged with Response2.class and the
 * command name, and holds either a result code or data.
 */
package ru.torteza.hardware.rfid.rru9816;

import ru.torteza.hdw.Result;

public class Response2<T> extends Result<T> {
    public Response2(String command, int code) {
        super(Response2.class, command, code);
    }

    public Response2(String command, T data) {
        super(Response2.class, command, data);
    }
}
