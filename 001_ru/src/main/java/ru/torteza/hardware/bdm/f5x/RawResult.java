/*
 * Holds one decoded device reply: result and error codes, error location, version text, registers,
 * cassette states and the raw bytes. The plain int error register is wrapped into a BitMask on
 * construction, while the shutter mask and sensor register arrive already typed. Result code,
 * error detail, error address, version and pom level are readable only through toString.
 */
package ru.torteza.hardware.bdm.f5x;

import java.util.List;

import ru.torteza.hdw.BitMask;
import ru.torteza.io.ByteBlock;

class RawResult {

    private final int resultCode;
    private final int errorCode;
    private final int errorDetail;
    private final int errorAddress;
    private final String version;
    private final BitMask errorRegister;
    private final ShutterMask shutterMask;
    private final ByteBlock sensorRegister;
    private final int pomLevel;
    private final List<CassetteStatus> cassetteStatuses;
    private final byte[] rawData;

    public RawResult(int resultCode, int errorCode, int errorDetail, int errorAddress, String version, int errorRegister, ShutterMask shutterMask, ByteBlock sensorRegister, int pomLevel, List<CassetteStatus> cassetteStatuses, byte[] rawData) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorAddress = errorAddress;
        this.version = version;
        this.errorRegister = new BitMask(RawResult.class, "errreg", errorRegister);
        this.shutterMask = shutterMask;
        this.sensorRegister = sensorRegister;
        this.pomLevel = pomLevel;
        this.cassetteStatuses = cassetteStatuses;
        this.rawData = rawData;
    }

    /**
     * Success depends on the error code alone; resultCode is not consulted, so a zero error code
     * passes whatever the result code is.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public BitMask getErrorRegister() {
        return errorRegister;
    }

    public ShutterMask getShutterMask() {
        return shutterMask;
    }

    public ByteBlock getSensorRegister() {
        return sensorRegister;
    }

    public List<CassetteStatus> getCassetteStatuses() {
        return cassetteStatuses;
    }

    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        // Codes print as uppercase hex, two digits for codes and four for the address, e.g.
        // errorCode 26 prints as 1A and errorAddress 300 as 012C; raw bytes are left out.
        return "RawResult{" +
                "resultCode=" + String.format("%02X", resultCode) +
                ", errorCode=" + String.format("%02X", errorCode) +
                ", errorDetail=" + String.format("%02X", errorDetail) +
                ", errorAddress=" + String.format("%04X", errorAddress) +
                ", version='" + version + '\'' +
                ", errorRegister=" + errorRegister +
                ", shutterMask=" + shutterMask +
                ", sensorRegister=" + sensorRegister +
                ", pomLevel=" + pomLevel +
                ", cassetteStatuses=" + cassetteStatuses +
                '}';
    }
}
