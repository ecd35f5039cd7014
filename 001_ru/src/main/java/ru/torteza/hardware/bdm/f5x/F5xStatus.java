/*
 * Holds one polled device status: per-cassette states, error register, shutter and media masks,
 * and the raw sensor register. F5xCashDispenser compares consecutive statuses with equals to
 * decide whether to log and republish cassette states, so the fields chosen for equality decide
 * what counts as a change. toString renders one cassette per line for logging.
 */
package ru.torteza.hardware.bdm.f5x;

import java.util.List;

import ru.torteza.hdw.BitMask;
import ru.torteza.io.ByteBlock;

public class F5xStatus {

    private final List<CassetteStatus> cassetteStatuses;
    private final BitMask errorRegister;
    private final ShutterMask shutterMask;
    private final MediaMask mediaMask;
    private final ByteBlock sensorRegister;

    public F5xStatus(List<CassetteStatus> cassetteStatuses, BitMask errorRegister, ShutterMask shutterMask, MediaMask mediaMask, ByteBlock sensorRegister) {
        this.cassetteStatuses = cassetteStatuses;
        this.errorRegister = errorRegister;
        this.shutterMask = shutterMask;
        this.mediaMask = mediaMask;
        this.sensorRegister = sensorRegister;
    }

    public List<CassetteStatus> getCassetteStatuses() {
        return cassetteStatuses;
    }

    public BitMask getErrorRegister() {
        return errorRegister;
    }

    public MediaMask getMediaMask() {
        return mediaMask;
    }

    public ByteBlock getSensorRegister() {
        return sensorRegister;
    }

    /**
     * Shutter and media masks are left out, so two statuses that differ only there are equal and
     * trigger no update in the dispenser. The three compared fields are dereferenced, so they must
     * be non-null; the cassette lists compare element by element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof F5xStatus)) return false;

        F5xStatus that = (F5xStatus) o;

        if (!cassetteStatuses.equals(that.cassetteStatuses)) return false;
        if (!errorRegister.equals(that.errorRegister)) return false;
        return sensorRegister.equals(that.sensorRegister);
    }

    @Override
    public int hashCode() {
        int result = cassetteStatuses.hashCode();
        result = 31 * result + errorRegister.hashCode();
        result = 31 * result + sensorRegister.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "F5xStatus{\n" +
                "cassetteStatuses=[\n" + formatCassettes(cassetteStatuses) + "]," +
                "\n   errorRegister=" + errorRegister +
                ",\n   shutterMask=" + shutterMask +
                ",\n   mediaExistMask=" + mediaMask +
                ",\n   sensorRegister=" + sensorRegister +
                '\n' + '}' + '\n';
    }

    /**
     * Indents each cassette by three spaces and ends it with a newline; an empty list gives an
     * empty string.
     */
    private static String formatCassettes(List<CassetteStatus> list){
        StringBuilder result = new StringBuilder();
        for (CassetteStatus cassetteStatus : list) {
            result.append("   ").append(cassetteStatus.toString()).append('\n');
        }
        return result.toString();
    }
}
