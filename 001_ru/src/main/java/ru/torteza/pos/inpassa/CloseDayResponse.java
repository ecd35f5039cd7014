/*
 * Immutable value object for the reply to a close-day request. It carries the host code, extra
 * data, terminal date, operation code and id, terminal id, transaction state and the text to
 * print. InpassaDevice.getResult reads the state to choose result 0 or 1 and copies the terminal
 * id into the result. It passes the print data both as the receipt and to
 * ResponseParser.parseReceiptTotals.
 */
package ru.torteza.pos.inpassa;

import java.util.Date;
import java.util.Objects;

import ru.torteza.pos.inpassa.Inpas.OperationCode;
import ru.torteza.pos.inpassa.Inpas.TransactionState;

class CloseDayResponse {

    private final String hostRespCode;
    private final String addData;
    /**
     * The constructor stores the Date reference it receives, and equals compares it with
     * Date.equals, which means the same millisecond instant.
     */
    private final Date dateTerminal;
    private final OperationCode operationCode;
    /**
     * A primitive long, so unlike the string and object fields it always holds a value and cannot
     * be null.
     */
    private final long operationId;
    private final String terminalId;
    private final TransactionState transactionState;
    private final String printData;

    CloseDayResponse(String hostRespCode, String addData, Date dateTerminal,
                     OperationCode operationCode, long operationId, String terminalId,
                     TransactionState transactionState, String printData) {
        this.hostRespCode = hostRespCode;
        this.addData = addData;
        this.dateTerminal = dateTerminal;
        this.operationCode = operationCode;
        this.operationId = operationId;
        this.terminalId = terminalId;
        this.transactionState = transactionState;
        this.printData = printData;
    }

    String getTerminalId() {
        return terminalId;
    }

    TransactionState getTransactionState() {
        return transactionState;
    }

    String getPrintData() {
        return printData;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        CloseDayResponse that = (CloseDayResponse) o;
        // The primitive operationId is compared first with ==. The string and date fields are
        // compared null-safely, and the enums by identity.
        return operationId == that.operationId &&
               Objects.equals(hostRespCode, that.hostRespCode) &&
               Objects.equals(addData, that.addData) &&
               Objects.equals(dateTerminal, that.dateTerminal) &&
               operationCode == that.operationCode &&
               Objects.equals(terminalId, that.terminalId) &&
               transactionState == that.transactionState &&
               Objects.equals(printData, that.printData);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares; Objects.hash boxes the long
        // operationId.
        return Objects.hash(hostRespCode, addData, dateTerminal, operationCode,
                operationId, terminalId, transactionState, printData);
    }

    @Override
    public String toString() {
        return "CloseDayResp{" +
               "hostRespCode='" + hostRespCode + '\'' +
               ", addData='" + addData + '\'' +
               ", dateTerminal=" + dateTerminal +
               ", operationCode=" + operationCode +
               ", operationId=" + operationId +
               ", terminalId='" + terminalId + '\'' +
               ", transactionState=" + transactionState +
               ", printData='" + printData + '\'' +
               '}';
    }
}
