/*
 * Typed view of one device reply: the result code, error code and decoded sensor status from a
 * GrgResult, plus a payload of any type the caller parsed from its data. Equality and hashing
 * leave the payload out, and Grg6240Dispenser.onIdle relies on that to detect only status changes
 * between polls. getErrorGroup classifies the error code by bit mask for jam handling.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.util.Objects;

import ru.torteza.hardware.bdm.grg6240.Consts.ErrorGroup;
import ru.torteza.hardware.bdm.grg6240.Consts.ResultCode;

public class GrgResponse<T> {
    private final ResultCode resultCode;
    private final int errorCode;
    private final SensorStatus status;
    private final T data;

    protected GrgResponse(ResultCode resultCode, int errorCode, byte[] states, T data) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.status = new SensorStatus(states);
        this.data = data;
    }

    public static <T> GrgResponse<T> fromResult(GrgResult result, T data) {
        // A raw construction lets the payload type follow the caller's T. The constructor decodes
        // the sensor bytes into a SensorStatus.
        return new GrgResponse(result.getResultCode(), result.getErrorCode(), result.getSensorStates(), data);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    public SensorStatus getStatus() {
        return status;
    }

    /**
     * Zero is always SUCCESS. A code with all bits of 0x6900 set is JAMM, e.g. 0x6905.
     */
    public ErrorGroup getErrorGroup() {
        if (errorCode == 0) {
            return ErrorGroup.SUCCESS;
        }
        else if ((errorCode & (0b1101_001 << 8)) == (0b1101_001 << 8)) {
            return ErrorGroup.JAMM;
        }
        else if ((errorCode & (0b1101_001 << 8)) == (0b1101_000 << 8)) {
            return ErrorGroup.TRANSPORT;
        }
        else {
            return ErrorGroup.OTHER;
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.resultCode);
        hash = 19 * hash + this.errorCode;
        hash = 19 * hash + Objects.hashCode(this.status);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GrgResponse<?> other = (GrgResponse<?>) obj;
        if (this.errorCode != other.errorCode) {
            return false;
        }
        if (this.resultCode != other.resultCode) {
            return false;
        }
        if (!Objects.equals(this.status, other.status)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the code in hex with its bundle text, for example 6905 with the error.6905
        // message, and omits the sensor status.
        return "GrgResponse{" +
                "resultCode=" + resultCode +
                ", errorCode=" + Integer.toHexString(errorCode) + "(" + ErrorMessages.describeError(errorCode) + ")" +
                ", data=" + data +
                '}';
    }
}
