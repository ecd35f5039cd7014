/*
 * Parsed form of one data frame as GrgProtocol.parseResponse builds it: result code, error code,
 * raw data and eight raw sensor bytes. GrgResponse.fromResult copies all but the data into a typed
 * response, and both arrays are held as given.
 */
package ru.torteza.hardware.bdm.grg6240;

import ru.torteza.hardware.bdm.grg6240.Consts.ResultCode;
import ru.torteza.io.util.HexUtils;

public class GrgResult {
    private final ResultCode resultCode;
    private final int errorCode;
    private final byte[] data;
    private final byte[] sensorStates;

    public GrgResult(ResultCode resultCode, int errorCode, byte[] data, byte[] sensorStates) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.data = data;
        this.sensorStates = sensorStates;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSensorStates() {
        return sensorStates;
    }

    public String getErrorMessage() {
        return ErrorMessages.describeError(errorCode);
    }

    /**
     * Only SUCCESS counts. WARNING is not success, even though it also arrives with an error code
     * parsed from the frame.
     */
    public boolean isSuccess() {
        return resultCode == ResultCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "Result{" +
                "resultCode=" + resultCode +
                ", errorCode=" + Integer.toHexString(errorCode) + "(" + getErrorMessage() + ")" +
                ", data=" + HexUtils.toHexSpaced(data) +
                ", sensorStates=" + HexUtils.toHexSpaced(sensorStates) +
                '}';
    }
}
