/*
 * Immutable snapshot of a device's state: factory number, clock reading, an error flag, printer
 * status, whether fiscal storage is present, and that storage's state as a BitMask. Equality and
 * hashing leave out time, so two snapshots read at different moments are equal when every other
 * value matches.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.util.Date;
import java.util.Objects;

import ru.torteza.hdw.BitMask;

public class KkmState {
    private final String factoryNum;
    private final Date time;
    private final boolean hasErrors;
    private final TerminalFa.PrinterStatus printerStatus;
    private final boolean hasFiscalStorage;
    private final BitMask fiscalStorageState;
    
    public KkmState(String factoryNum, Date time, boolean hasErrors, TerminalFa.PrinterStatus printerStatus, boolean hasFiscalStorage, int fiscalStorageState) {
        this.factoryNum = factoryNum;
        this.time = time;
        this.hasErrors = hasErrors;
        this.printerStatus = printerStatus;
        this.hasFiscalStorage = hasFiscalStorage;
        // The storage state uses the same "fn.phase" key as the phase mask in FnState.
        this.fiscalStorageState = new BitMask(KkmState.class, "fn.phase", fiscalStorageState);
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public TerminalFa.PrinterStatus getPrinterStatus() {
        return printerStatus;
    }

    public boolean hasFiscalStorage() {
        return hasFiscalStorage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final KkmState other = (KkmState) obj;
        // printerStatus can be compared with == because each enum constant is a single instance.
        return this.hasErrors == other.hasErrors
            && this.hasFiscalStorage == other.hasFiscalStorage
            && Objects.equals(this.factoryNum, other.factoryNum)
            && this.printerStatus == other.printerStatus
            && Objects.equals(this.fiscalStorageState, other.fiscalStorageState);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(factoryNum, hasErrors, printerStatus, hasFiscalStorage, fiscalStorageState);
    }

    @Override
    public String toString() {
        return "KkmState{" + "factoryNum='" + factoryNum + "', time=" + time + ", hasErrors=" + hasErrors + ", printerStatus=" + printerStatus + ", hasFiscalStorage=" + hasFiscalStorage + ", fiscalStorageState=" + fiscalStorageState + '}';
    }
}
