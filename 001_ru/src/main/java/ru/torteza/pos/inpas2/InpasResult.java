package ru.torteza.pos.inpas2;

/**
 * The outcome of one terminal operation. The state checks compare the raw state string exactly,
 * so a null or padded state matches none of them.
 */
class InpasResult<T> {
    private final String transactionState;
    private final String terminalId;
    private final String slip;
    private final T data;

    public InpasResult(String transactionState, String terminalId, String slip, T data) {
        this.transactionState = transactionState;
        this.terminalId = terminalId;
        this.slip = slip;
        this.data = data;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public boolean isApproved() {
        return "1".equals(transactionState);
    }

    public boolean isAborted() {
        return "53".equals(transactionState);
    }

    public boolean isNoConnection() {
        return "34".equals(transactionState);
    }

    public String getSlip() {
        return slip;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "InpasResult{"
                + "transactionState='" + transactionState + '\''
                + ", terminalId='" + terminalId + '\''
                + ", slip='" + slip + '\''
                + ", data=" + data
                + '}';
    }
}
