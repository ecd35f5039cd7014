/*
 * Result that carries a command's name, decoded code and typed data, with CommandResult passed as
 * the source class.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import ru.torteza.hdw.Result;

class CommandResult<T> extends Result<T> {
    public CommandResult(String methodName, int code, T data) {
        super(CommandResult.class, methodName, code, data);
    }
}
