/*
 * Decodes a reply payload that has already been received from the device. execute derives the
 * result code from the first byte and passes the whole payload to parseResponse, which the
 * anonymous subclasses in Commands override.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.io.IOException;

import ru.torteza.io.ByteUtil;

class Command<T> {

    private String name;
    private byte[] request;

    public Command(String commandName, byte[] request) {
        this.name = commandName;
        this.request = request;
    }

    public CommandResult<T> execute() throws IOException {
        // Codes are offset by 32, so a first byte of 0x20 gives code 0 and 0x21 gives code 1,
        // which onIdle takes as a cue to purge.
        int code = ByteUtil.toUnsignedInt(request[0]) - 32;
        if (code != 0) {
            return new CommandResult<T>(name, code, parseResponse(request));
        } else {
            return new CommandResult<T>(name, code, parseResponse(request));
        }
    }

    protected T parseResponse(byte[] data) throws IOException {
        return null;
    }
}
