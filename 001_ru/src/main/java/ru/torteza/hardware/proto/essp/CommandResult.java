package ru.torteza.hardware.proto.essp;

import ru.torteza.hdw.Result;

/**
 * Result of an SSP command: code 0 for the OK response (0xF0), else the value of the response
 * byte.
 */
public class CommandResult<T> extends Result<T> {

    public CommandResult(String cmd, int code) {
        super(CommandResult.class, cmd, code);
    }

    public CommandResult(String cmd, int code, T data) {
        super(CommandResult.class, cmd, code, data);
    }
}
