/*
 * Holds one reply read from the terminal as a command type, a terminal id and raw payload bytes.
 * Equality, hashing and text use the array contents rather than the array identity.
 */
package ru.torteza.pos.ucs;

import java.util.Arrays;
import java.util.Objects;

class UcsResponse {
    private final UCS.CmdType cmdType;
    private final String terminalId;
    private final byte[] data;

    /**
     * Command type and terminal id must be non-null. Data may be null, and equals and hashCode
     * still work then, because Arrays.equals and Arrays.hashCode accept null arrays.
     */
    UcsResponse(UCS.CmdType cmdType, String terminalId, byte[] data) {
        if (cmdType == null) {
            throw new IllegalArgumentException("CmdType is null");
        }
        if (terminalId == null) {
            throw new IllegalArgumentException("Terminal ID is null");
        }
        this.cmdType = cmdType;
        this.terminalId = terminalId;
        this.data = data;
    }

    UCS.CmdType getCmdType() {
        return cmdType;
    }

    String getTerminalId() {
        return terminalId;
    }

    /**
     * Returns the very array given to the constructor, so a caller that changes it also changes
     * this response's equality and hash.
     */
    byte[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UcsResponse that = (UcsResponse) o;
        return cmdType == that.cmdType &&
               Objects.equals(terminalId, that.terminalId) &&
               Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(cmdType, terminalId);
        // Folds the array content hash into the field hash, so two responses with equal bytes in
        // separate arrays hash alike, matching equals.
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return "UcsResponse{" +
               "cmdType=" + cmdType +
               ", terminalId='" + terminalId + '\'' +
               ", data=" + Arrays.toString(data) +
               '}';
    }
}
