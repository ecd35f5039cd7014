/*
 * Protocol constants for the UCS terminal, each mapped to its wire bytes: command classes,
 * commands made of a class byte and a code byte, terminal states, two-character error codes and
 * transaction types. Each byte-based valueOf does a linear search and throws
 * IllegalArgumentException with no message when nothing matches, so an unknown value from the
 * terminal surfaces as that exception. CmdType reuses the class bytes and the transaction type
 * bytes, so the second byte of an authorization request is exactly its transaction type.
 */
package ru.torteza.pos.ucs;

import java.nio.charset.Charset;
import java.util.Arrays;

import ru.torteza.io.ByteUtil;

public final class UCS {
    /**
     * Windows-1251 Cyrillic charset shared by the package for text conversion. Charset.forName
     * throws when the runtime lacks it, which would fail initialization of this class.
     */
    static final Charset CHARSET = Charset.forName("cp1251");

    /**
     * First byte of every command. CmdType reads clazz directly, which compiles because nested
     * enums share private access within the outer class.
     */
    public enum CmdClass {
        AUTH_REQUEST(ByteUtil.toByte(0x31)),
        ARCHIVE(ByteUtil.toByte(0x32)),
        SESSION(ByteUtil.toByte(0x33)),
        CONFIRM(ByteUtil.toByte(0x35)),
        AUTH_RESPONSE(ByteUtil.toByte(0x36));

        private byte clazz;

        CmdClass(byte clazz) {
            this.clazz = clazz;
        }

        /**
         * Widens the byte to int; every declared value is below 0x80, so no sign extension
         * appears.
         */
        public int getClazz() {
            return clazz;
        }
    }

    /**
     * A command is identified by two bytes, class then code. Authorization requests take their
     * code from TransactionType, so SALE is the AUTH_REQUEST class byte followed by
     * TransactionType.SALE's byte. The other groups number their codes on their own, so the same
     * code byte, such as 0x30, appears under ARCHIVE, SESSION and CONFIRM, and only the class byte
     * tells them apart.
     */
    public enum CmdType {
        SALE(CmdClass.AUTH_REQUEST.clazz, TransactionType.SALE.value),
        PRE_AUTH(CmdClass.AUTH_REQUEST.clazz, TransactionType.PRE_AUTH.value),
        CASH_ADVANCE(CmdClass.AUTH_REQUEST.clazz, TransactionType.CASH_ADVANCE.value),
        MAIL_ORDER(CmdClass.AUTH_REQUEST.clazz, TransactionType.MAIL_ORDER.value),
        CREDIT(CmdClass.AUTH_REQUEST.clazz, TransactionType.CREDIT.value),
        ELECTRONIC_COMMERCE(CmdClass.AUTH_REQUEST.clazz, TransactionType.ELECTRONIC_COMMERCE.value),
        OFFLINE_SALE(CmdClass.AUTH_REQUEST.clazz, TransactionType.OFFLINE_SALE.value),
        OFFLINE_CASH(CmdClass.AUTH_REQUEST.clazz, TransactionType.OFFLINE_CASH.value),
        RECURRING(CmdClass.AUTH_REQUEST.clazz, TransactionType.RECURRING.value),
        VOID(CmdClass.AUTH_REQUEST.clazz, TransactionType.VOID.value),
        /**
         * RESERVED uses a literal code byte with no matching TransactionType, so
         * TransactionType.valueOf cannot map it back.
         */
        RESERVED(CmdClass.AUTH_REQUEST.clazz, ByteUtil.toByte(0x3A)),
        REVERSAL_SALE(CmdClass.AUTH_REQUEST.clazz, TransactionType.REVERSAL_SALE.value),
        REVERSAL_CREDIT(CmdClass.AUTH_REQUEST.clazz, TransactionType.REVERSAL_CREDIT.value),
        REVERSAL_CASH(CmdClass.AUTH_REQUEST.clazz, TransactionType.REVERSAL_CASH.value),
        SALE_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.SALE_BONUS.value),
        OFFLINE_SALE_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.OFFLINE_SALE_BONUS.value),
        CREDIT_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.CREDIT_BONUS.value),
        REVERSAL_SALE_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.REVERSAL_SALE_BONUS.value),
        REVERSAL_CREDIT_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.REVERSAL_CREDIT_BONUS.value),
        CASH_TO_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.CASH_TO_BONUS.value),
        VERIFICATION(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.VERIFICATION.value),
        ONLINE_CREDIT(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.ONLINE_CREDIT.value),
        BALANCE_INQUIRY(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.BALANCE_INQUIRY.value),
        INFO_BONUS(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.INFO_BONUS.value),
        BONUS_CORRECTION_DEBIT(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.BONUS_CORRECTION_DEBIT.value),
        INFO_BONUS_REVERSAL(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.INFO_BONUS_REVERSAL.value),
        ACTIVATION(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.ACTIVATION.value),
        ACTIVATION_LOAD(CmdClass.AUTH_REQUEST.clazz, UCS.TransactionType.ACTIVATION_LOAD.value),

        //archive
        TRANSACTION_DETAIL(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x30)),
        FINALIZE_DAY_REQ(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x31)),
        FINALIZE_DAY_RESP(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x32)),
        FINALIZE_TRANSACTION_REQ(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x33)),
        FINALIZE_TRANSACTION_RESP(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x34)),
        REPORT(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x35)),
        COMMIT(CmdClass.ARCHIVE.clazz, ByteUtil.toByte(0x36)),

        //session
        LOGIN(CmdClass.SESSION.clazz, ByteUtil.toByte(0x30)),
        LOGIN_RESPONSE(CmdClass.SESSION.clazz, ByteUtil.toByte(0x31)),
        PRINT_LINE(CmdClass.SESSION.clazz, ByteUtil.toByte(0x32)),
        BREAK(CmdClass.SESSION.clazz, ByteUtil.toByte(0x33)),
        BREAK_RESPONSE(CmdClass.SESSION.clazz, ByteUtil.toByte(0x34)),
        INFO_MESSAGE(CmdClass.SESSION.clazz, ByteUtil.toByte(0x36)),
        RESPONSE_INFORMATION(CmdClass.SESSION.clazz, ByteUtil.toByte(0x37)),
        REQUEST_INFORMATION(CmdClass.SESSION.clazz, ByteUtil.toByte(0x38)),

        //confirm
        INITIAL_RESP_OK(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x30)),
        INITIAL_RESP_REQUIRE_LOGIN(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x31)),
        PIN_ENTRY_REQUIRED(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x32)),
        ONLINE_AUTH_REQUIRED(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x33)),
        INITIAL_RESP_NO_PREV_TRANSACTION(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x34)),
        HOLD(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x35)),
        CONSOLE_MESSAGE(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x4D)),
        INITIAL_RESP_ERROR_PARSING_REQUEST(CmdClass.CONFIRM.clazz, ByteUtil.toByte(0x58)),

        //auth response
        AUTH_RESP(CmdClass.AUTH_RESPONSE.clazz, ByteUtil.toByte(0x30));

        /**
         * getValue returns this array itself, not a copy, so callers must treat it as read-only.
         */
        private byte[] value;

        /**
         * Runs once per constant when the class loads, so each constant owns its own array.
         */
        CmdType(byte clazz, byte code) {
            this.value = new byte[]{clazz, code};
        }

        public byte[] getValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String). It compares content with Arrays.equals, so the
         * input must be exactly the two bytes; a longer buffer such as a whole frame never
         * matches, and null also ends in IllegalArgumentException. For example, the AUTH_REQUEST
         * class byte followed by TransactionType.VOID's byte returns VOID.
         */
        public static CmdType valueOf(byte[] value) {
            for (CmdType state : values()) {
                if (Arrays.equals(state.value, value)) {
                    return state;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Single-byte terminal state; valueOf maps a received byte back and throws
     * IllegalArgumentException for any other byte.
     */
    public enum State {
        OK(ByteUtil.toByte(0x30)),
        ERROR_NEED_FINALIZE_DAY(ByteUtil.toByte(0x31)),
        ERROR_END_PAPER(ByteUtil.toByte(0x32));

        private byte value;

        State(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Compares raw signed bytes, so callers pass the received byte without masking; for
         * example, ERROR_END_PAPER's byte returns ERROR_END_PAPER.
         */
        public static State valueOf(byte value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each error code is the bytes of a two-character string from String.getBytes() in the
     * platform default charset. For these ASCII digits and letters, any ASCII-compatible default
     * gives the same two bytes.
     */
    public enum ErrorCode {
        INCORRECT_MSG_FORMAT("01".getBytes()),
        INVALID_DATA_LENGTH("02".getBytes()),
        INVALID_CMD_CLASS("03".getBytes()),
        INVALID_CMD_CODE("04".getBytes()),
        INVALID_AMOUNT("05".getBytes()),
        INVALID_TID("06".getBytes()),
        EFT_CONN_ERROR("07".getBytes()),
        INVALID_CMD_SEQUENCE("08".getBytes()),
        HOST_CONN_ERROR("09".getBytes()),
        MUST_DO_UPLOAD("10".getBytes()),
        TRANSACTION_LIST_EMPTY("11".getBytes()),
        DHCP_ERROR("12".getBytes()),
        NO_ETHERNET_LINK("13".getBytes()),
        TRANSACTION_NOT_ALLOWED("14".getBytes()),
        LOW_BUTTERY_CHARGE("15".getBytes()),
        ENCRIPTION_ERROR("16".getBytes()),
        ABORT_OPERATION("A1".getBytes()),
        COMMON_ERROR("E1".getBytes()),
        CARD_READING_CANCELLED("E2".getBytes()),
        READING_TIMEOUT("E3".getBytes()),
        PIN_ENTERING_CANCELLED("E4".getBytes()),
        PIN_ENTERING_TIMEOUT("E5".getBytes()),
        CANCELLED_AFTER_INPUT_DATA("E6".getBytes()),
        BAD_CARD_COUNT_EXCEEDED("E7".getBytes()),
        CHIP_CARD_ERROR("E8".getBytes()),
        CHIP_CARD_REMOVED("E9".getBytes()),
        CONTACTLESS_CARD_ERROR("EA".getBytes());

        private byte[] value;

        ErrorCode(byte[] value) {
            this.value = value;
        }

        /**
         * Matches the whole array, so the caller passes exactly the two error code bytes. For
         * example, the bytes of "E2" return CARD_READING_CANCELLED, while lower-case "e2" matches
         * nothing and throws.
         */
        public static ErrorCode valueOf(byte[] value) {
            for (ErrorCode state : values()) {
                if (Arrays.equals(state.value, value)) {
                    return state;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Single-byte transaction type, used as the code byte of AUTH_REQUEST commands. Constants are
     * grouped rather than sorted, so ordinal() does not follow the byte value: PRE_AUTH is
     * declared after ACTIVATION_LOAD, though its byte comes next after SALE.
     */
    public enum TransactionType {
        SALE(ByteUtil.toByte(0x30)),                        //0   Sale
        CASH_ADVANCE(ByteUtil.toByte(0x32)),                //2   Cash Advance
        MAIL_ORDER(ByteUtil.toByte(0x33)),                  //3   Mail Order
        CREDIT(ByteUtil.toByte(0x34)),                      //4   Credit
        ELECTRONIC_COMMERCE(ByteUtil.toByte(0x35)),         //5   Electronic Commerce
        OFFLINE_SALE(ByteUtil.toByte(0x36)),                //6   Offline Sale
        OFFLINE_CASH(ByteUtil.toByte(0x37)),                //7   Offline Cash
        RECURRING(ByteUtil.toByte(0x38)),                   //8   Recurring

        //bonus
        SALE_BONUS(ByteUtil.toByte(0x44)),                  //D   Sale Bonus
        OFFLINE_SALE_BONUS(ByteUtil.toByte(0x45)),          //E   Offline Sale Bonus
        CREDIT_BONUS(ByteUtil.toByte(0x46)),                //F   Credit Bonus
        CASH_TO_BONUS(ByteUtil.toByte(0x49)),               //I   Cash to Bonus
        ONLINE_CREDIT(ByteUtil.toByte(0x4B)),               //K   Online Credit
        BONUS_CORRECTION_DEBIT(ByteUtil.toByte(0x4E)),      //N   Bonus Correction (Debit)
        ACTIVATION_LOAD(ByteUtil.toByte(0x51)),             //Q   Activation Load

        PRE_AUTH(ByteUtil.toByte(0x31)),                    //1   Pre Auth
        VOID(ByteUtil.toByte(0x39)),                        //9   Void
        REVERSAL_SALE(ByteUtil.toByte(0x41)),               //A   Reversal Sale
        REVERSAL_CREDIT(ByteUtil.toByte(0x42)),             //B   Reversal Credit
        REVERSAL_CASH(ByteUtil.toByte(0x43)),               //C   Reversal Cash

        //bonus
        REVERSAL_SALE_BONUS(ByteUtil.toByte(0x47)),         //G   Reversal Sale Bonus
        REVERSAL_CREDIT_BONUS(ByteUtil.toByte(0x48)),       //H   Reversal Credit Bonus
        INFO_BONUS(ByteUtil.toByte(0x4D)),                  //M   Info Bonus
        INFO_BONUS_REVERSAL(ByteUtil.toByte(0x4F)),         //O   Info Bonus Reversal

        VERIFICATION(ByteUtil.toByte(0x4A)),                //J   Verification
        BALANCE_INQUIRY(ByteUtil.toByte(0x4C)),             //L   Balance Inquiry
        ACTIVATION(ByteUtil.toByte(0x50));                  //P   Activation


        private byte value;

        TransactionType(byte value) {
            this.value = value;
        }

        /**
         * Linear search over every declared constant. For example, byte 0x4A returns VERIFICATION,
         * while a byte with no constant, such as RESERVED's 0x3A, throws IllegalArgumentException.
         */
        public static TransactionType valueOf(byte value) {
            for (TransactionType state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
