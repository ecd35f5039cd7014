/*
 * Groups the protocol constants used across the package: the cp1251 charset for text fields and
 * three enums that map protocol codes to names. Operation codes and transaction states are decimal
 * digit strings held and compared as byte arrays, while field types are one-byte tags. Each enum's
 * extra valueOf overload scans the constants in order and returns null for an unknown code, so
 * callers must check for null.
 */
package ru.torteza.pos.inpassa;

import java.nio.charset.Charset;
import java.util.Arrays;

import ru.torteza.io.ByteUtil;

final class Inpas {

    static final Charset CP1251 = Charset.forName("cp1251");

    public enum OperationCode {
        SALE("1"),
        CANCEL("4"),
        WAIT("21"),
        CHECK_CONN("26"),
        REFUND("29"),
        EMERGENCY_CANCEL("53"),
        CLOSE_DAY("59"),
        USER_CMD("63");

        private byte[] code;

        OperationCode(String code) {
            this.code = code.getBytes();
        }

        public byte[] getCode() {
            return code;
        }

        /**
         * Overloads the enum's built-in valueOf(String); a byte[] argument selects this one.
         * Arrays.equals compares content, so the bytes '2','6' give CHECK_CONN.
         */
        public static OperationCode valueOf(byte[] code) {
            for(OperationCode item : values()) {
                if(Arrays.equals(item.code, code))
                    return item;
            }
            return null;
        }
    }

    public enum FieldType {
        OPERATION_SUM(0),
        OPERATION_SUM_ADD(1),
        CURRENCY_CODE(4),
        OPERATION_DATE_HOST(6),
        CARD_ENTRY_TYPE(8),
        PAN(10),
        EXPIRY_DATE(11),
        AUTH_CODE(13),
        RRN(14),
        HOST_RESP_CODE(15),
        ADD_RESP_DATA(19),
        OPERATION_DATE_TERMINAL(21),
        TRANSACTION_ID(23),
        OPERATION_CODE(25),
        OPERATION_ID(26),
        TERMINAL_ID(27),
        MERCHANT_ID(28),
        TRANSACTION_STATE(39),
        USER_CMD_MODE_1(64),
        USER_CMD_MODE_2(65),
        USER_CMD_STATE(67),
        CRYPTOGRAM(70),
        PRINT_DATA(90),
        OPERATION_STATE_TERMINAL(107),
        SLIP_NUMBER(108);

        private byte type;

        FieldType(int type) {
            // The largest tag is 108, so every tag fits in one signed byte.
            this.type = ByteUtil.toByte(type);
        }

        public byte getType() {
            return type;
        }

        /**
         * Compares raw tag bytes, so a tag missing from the list, such as 5, gives null.
         */
        public static FieldType valueOf(byte type) {
            for(FieldType item : values()) {
                if(item.type == type)
                    return item;
            }
            return null;
        }
    }

    public enum TransactionState {
        UNKNOWN("0"),
        APPROVED("1"),
        DENIED("16"),
        NO_CONNECTION("34"),
        ABORTED("53");

        private byte[] state;

        TransactionState(String state) {
            this.state = state.getBytes();
        }

        public byte[] getState() {
            return state;
        }

        /**
         * Returns null for any state not listed, for example "2". InpassaDevice.execute then
         * reports such a reply as COMMON_ERROR, because null is neither APPROVED nor a key in its
         * error map.
         */
        public static TransactionState valueOf(byte[] state) {
            for(TransactionState item : values()) {
                if(Arrays.equals(item.state, state))
                    return item;
            }
            return null;
        }
    }

}
