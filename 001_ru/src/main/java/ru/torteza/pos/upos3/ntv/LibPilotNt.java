/*
 * Declares the Java side of a native card-payment library through JNA. Each interface method maps
 * to a native export of the same name, with the leading underscore. Java byte arrays become
 * caller-owned buffers that the native code fills, and the nested structures receive authorization
 * answers. The three answer structures share the same first six fields. auth_answer4 adds
 * authorization, card and transaction fields, and auth_answer6 adds a reference number after
 * those.
 */
package ru.torteza.pos.upos3.ntv;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

import proguard.annotation.Keep;

@Keep
public interface LibPilotNt extends Library {

    int _AbortTransaction();

    void _Done();

    /**
     * JNA frees a callback's native stub once the Java object is collected, so the caller must
     * keep the callback referenced while the library may call it.
     */
    int _SetGUIHandles(PilotNtCallback callback, int startHandle);

    /**
     * The buffer is passed as a pointer that the native code writes into, so its length must fit
     * what the library writes.
     */
    int _GetTerminalID(byte[] pdKeyBuffer);

    /**
     * The structure is passed by reference, and JNA reads the native values back into its fields
     * after the call returns.
     */
    int _card_authorize4(byte[] pdCardBuffer, auth_answer4 pAnswer);

    int _card_authorize6(byte[] pdCardBuffer, auth_answer6 pAnswer);

    int _close_day(auth_answer pAnswer);


    /**
     * Fixed-size byte arrays set the exact native field widths. NativeLong and Pointer change size
     * between 32- and 64-bit platforms, so the total size does too.
     */
    @Keep
    public class auth_answer4 extends Structure {
        /* Тип ответа */
        public int TType;

        /* Сумма операции. */
        public NativeLong Amount;

        /* Код результата. Две цифры и терминирующий ноль. */
        public byte[] RCode = new byte[3];

        public byte[] AMessage = new byte[16];

        /* тип чека */
        public int CType;

        /* ссылка на чек.. */
        public Pointer Check;

        public byte[] AuthCode = new byte[7];

        public byte[] CardID = new byte[25];

        public int ErrorCode;

        public byte[] TransDate = new byte[20];

        public int TransNumber;

        /* Выравнивание структуры по 1 байту */
        public auth_answer4() {
            super(1);
        }

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out fields in this order, so it must match the native structure, and each
            // name must equal a field name exactly.
            return Arrays.asList("TType", "Amount", "RCode", "AMessage",
                    "CType", "Check", "AuthCode", "CardID", "ErrorCode",
                    "TransDate", "TransNumber");
        }
    }



    @Keep
    public class auth_answer6 extends Structure {
        /* Тип ответа */
        public int TType;

        /* Сумма операции. */
        public NativeLong Amount;

        /* Код результата. Две цифры и терминирующий ноль. */
        public byte[] RCode = new byte[3];

        public byte[] AMessage = new byte[16];

        /* тип чека */
        public int CType;

        /* ссылка на чек.. */
        public Pointer Check;

        public byte[] AuthCode = new byte[7];

        public byte[] CardID = new byte[25];

        public int ErrorCode;

        public byte[] TransDate = new byte[20];

        public int TransNumber;

        /**
         * RRN is the only field beyond auth_answer4, placed last so the shared prefix keeps the
         * same offsets.
         */
        public byte[] RRN = new byte[12];

        /* Выравнивание структуры по 1 байту */
        public auth_answer6() {
            super(1);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("TType", "Amount", "RCode", "AMessage",
                    "CType", "Check", "AuthCode", "CardID", "ErrorCode",
                    "TransDate", "TransNumber", "RRN");
        }
    }


    /**
     * Only the common prefix of the larger answers, used by _close_day.
     */
    @Keep
    public class auth_answer extends Structure {
        public int TType;

        public NativeLong Amount;

        public byte[] RCode = new byte[3];

        public byte[] AMessage = new byte[16];

        public int CType;

        public Pointer Check;

        /* Выравнивание структуры по 1 байту */
        public auth_answer() {
            super(1);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("TType", "Amount", "RCode", "AMessage",
                    "CType", "Check");
        }
    }
}
