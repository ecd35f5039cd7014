/*
 * Immutable value object holding the fields of a check-connection reply: host response code,
 * operation code, terminal id, transaction state and additional data. Only the terminal id and the
 * state have getters. InpassaDevice.getState reads them to learn the terminal id and to map the
 * state to a device status. equals, hashCode and toString cover all five fields.
 */
package ru.torteza.pos.inpassa;

import java.util.Objects;

import ru.torteza.pos.inpassa.Inpas.OperationCode;
import ru.torteza.pos.inpassa.Inpas.TransactionState;

class CheckConnResponse {

    private final String hostRespCode;
    private final OperationCode operationCode;
    private final String terminalId;
    private final TransactionState transactionState;
    private final String addData;

    CheckConnResponse(String hostRespCode, OperationCode operationCode, String terminalId,
                      TransactionState transactionState, String addData) {
        this.hostRespCode = hostRespCode;
        this.operationCode = operationCode;
        this.terminalId = terminalId;
        this.transactionState = transactionState;
        this.addData = addData;
    }

    String getTerminalId() {
        return terminalId;
    }

    TransactionState getTransactionState() {
        return transactionState;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        CheckConnResponse that = (CheckConnResponse) o;
        // Enums are compared by identity because each constant is a singleton, and strings go
        // through Objects.equals so that two null fields count as equal.
        return Objects.equals(hostRespCode, that.hostRespCode) &&
               operationCode == that.operationCode &&
               Objects.equals(terminalId, that.terminalId) &&
               transactionState == that.transactionState &&
               Objects.equals(addData, that.addData);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects always give equal
        // hashes.
        return Objects.hash(hostRespCode, operationCode, terminalId, transactionState, addData);
    }

    @Override
    public String toString() {
        return "CheckConnResp{" +
               "addData='" + hostRespCode + '\'' +
               ", operationCode=" + operationCode +
               ", terminalId='" + terminalId + '\'' +
               ", transactionState=" + transactionState +
               ", addData='" + addData + '\'' +
               '}';
    }
}
