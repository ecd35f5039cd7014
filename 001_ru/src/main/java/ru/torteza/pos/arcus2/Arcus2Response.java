/*
 * Pairs a PIN pad command with its raw payload bytes. Equality and hashing compare the command and
 * the payload contents rather than the array reference, so two responses holding equal bytes are
 * equal.
 */
package ru.torteza.pos.arcus2;

import java.util.Arrays;
import java.util.Objects;

class Arcus2Response {
    private final Arcus2.PinPadCmd command;
    private final byte[] data;

    public Arcus2Response(Arcus2.PinPadCmd command, byte[] data) {
        // The command is required, but the data may be null.
        if (command == null) {
            throw new IllegalArgumentException("Command is null");
        }
        this.command = command;
        // The array is stored as given, so later changes made by the caller show through getData.
        this.data = data;
    }

    public Arcus2.PinPadCmd getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Arcus2Response response = (Arcus2Response) o;
        return command == response.command &&
                Arrays.equals(data, response.data);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(command);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return "Arcus2Response{" +
                "cmd=" + command +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
