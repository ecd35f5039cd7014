/*
 * Ties a command name to a device result code, returned data or both, passing CommandResult.class
 * and the name along to Result.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.hdw.Result;

public class CommandResult<T> extends Result<T> {

    public CommandResult(String cmd, int code) {
        super(CommandResult.class, cmd, code);
    }

    public CommandResult(String cmd, T data) {
        super(CommandResult.class, cmd, data);
    }

    public CommandResult(String cmd, int code, T data) {
        super(CommandResult.class, cmd, code, data);
    }
}
