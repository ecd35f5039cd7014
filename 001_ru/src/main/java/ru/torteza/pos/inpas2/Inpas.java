/*
 * Holds the protocol constants: the cp1251 charset, numeric field tags, operation codes and
 * transaction state values. Requests and responses refer to fields and states through these enums.
 * They convert to the wire form with getType, getCodeBytes and getState, and back with the valueOf
 * lookups.
 */
package ru.torteza.pos.inpas2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.torteza.io.ByteUtil;

final class Inpas {

    static final Charset CHARSET = Charset.forName("cp1251"); //$NON-NLS-1$

    /**
     * Tags of message fields. Each constant carries its one-byte tag number and whether its value
     * may be written to the log.
     */
    public enum FieldType {
        OPERATION_SUM(0), OPERATION_SUM_ADD(1), CURRENCY_CODE(4), OPERATION_DATE_HOST(6), CARD_ENTRY_TYPE(8), PAN(10),
        EXPIRY_DATE(11), AUTH_CODE(13), RRN(14), HOST_RESP_CODE(15), ADD_RESP_DATA(19), OPERATION_DATE_TERMINAL(21),
        TRANSACTION_ID(23), OPERATION_CODE(25), OPERATION_ID(26), TERMINAL_ID(27), MERCHANT_ID(28), TRANSACTION_STATE(39),
        OPERATION_FLAG(53), USER_CMD_MODE_1(64), USER_CMD_MODE_2(65), USER_CMD_STATE(67), CRYPTOGRAM(70),
        /**
         * PRINT_DATA is the only constant built with addToLog false. Every other field is
         * loggable.
         */
        ADDITIONAL_TRANSACTION_DATA(86), SOFTWARE_VERSION(89), PRINT_DATA(90, false), OPERATION_STATE_TERMINAL(107),
        SLIP_NUMBER(108);

        private final byte type;
        private final boolean addToLog;

        FieldType(int type) {
            this(type, true);
        }

        FieldType(int type, boolean addToLog) {
            // Tags are kept as single bytes. The largest listed tag number is 107.
            this.type = ByteUtil.toByte(type);
            this.addToLog = addToLog;
        }

        public byte getType() {
            return type;
        }

        public boolean isAddToLog() {
            return addToLog;
        }

        /**
         * Linear search over all constants. A tag not listed here yields null rather than an
         * exception.
         */
        public static FieldType valueOf(byte b) {
            for (FieldType fieldType : values()) {
                if (fieldType.type == b) {
                    return fieldType;
                }
            }
            return null;
        }
    }

    /**
     * Codes are sent as decimal ASCII text, for example CLOSE_DAY as the two bytes of "59".
     */
    public enum OperationCode {
        SALE("1"), CANCEL("4"), WAIT("21"), CHECK_CONNECTION("26"), REFUND("29"), EMERGENCY_CANCEL("53"),
        CLOSE_DAY("59"), USER_CMD("63");

        private String code;

        OperationCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public byte[] getCodeBytes() {
            return code.getBytes(StandardCharsets.US_ASCII);
        }
    }

    /**
     * Values of the transaction-state field, compared as raw byte arrays.
     */
    public enum TransactionState {
        UNKNOWN("0"), APPROVED("1"), DENIED("16"), NO_CONNECTION("34"), ABORTED("53");

        private final byte[] state;

        TransactionState(String state) {
            this.state = state.getBytes();
        }

        /**
         * Returns the enum's own array, so it must not be modified by callers.
         */
        public byte[] getState() {
            return state;
        }

        /**
         * Needs an exact byte-for-byte match: "1" gives APPROVED, while "01" or any unlisted value
         * gives null.
         */
        public static TransactionState valueOf(byte[] bytes) {
            for (TransactionState state : values()) {
                if (Arrays.equals(state.state, bytes)) {
                    return state;
                }
            }
            return null;
        }
    }

}
