/*
 * Holds protocol constants. Enums pair each option with the byte value used for it. Two nested
 * tables bind record and register ids to the converters that decode their values. All members are
 * static, so the class acts only as a namespace.
 */
package ru.torteza.hdw.proto.atol;

import java.util.Date;

import ru.torteza.hardware.kkm.kzch.KzchIntegerConverter;
import ru.torteza.hardware.kkm.utils.AsciiConverter;
import ru.torteza.hdw.proto.atol.ConverterUtils.DateConverter;
import ru.torteza.hdw.proto.atol.ConverterUtils.HexConverter;
import ru.torteza.hdw.proto.atol.ConverterUtils.PairConverter;
import ru.torteza.hdw.proto.atol.ConverterUtils.RecordConverter;
import ru.torteza.hdw.proto.shtrih.converter.BooleanCodec;

public final class Atol {

    /**
     * Ids follow declaration order: 0 closed, 1 open, 2 expiring.
     */
    public enum ShiftState {
        CLOSE((byte) 0),
        OPEN((byte) 1),
        EXPIRES((byte) 2);

        private final byte id;

        ShiftState(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Ids do not follow declaration order: Verify is 0x01 while Buff is 0x08. Use getId, not
     * ordinal().
     */
    public enum OperationType {
        Exec((byte) 0x00),
        Buff((byte) 0x08),
        Verify((byte) 0x01);

        private final byte id;

        OperationType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }


    /**
     * Ids skip 3, 6 and 8, so ordinal() does not match the byte; always map through getId.
     */
    public enum CheckType {
        Sale((byte) 1),
        SaleReturn((byte) 2),
        Procurement((byte) 4),
        ProcurementReturn((byte) 5),
        SaleCorrection((byte) 7),
        ProcurementCorrection((byte) 9);
        private final byte id;

        CheckType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Here each id happens to equal the constant's ordinal, 0 to 2.
     */
    public enum Alignment {
        Left((byte) 0),
        Center((byte) 1),
        Right((byte) 2);

        private final byte id;

        Alignment(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Selects which version to query: 0x00 for Cpu, 0x01 for Bootblock.
     */
    public enum VersionId {
        Cpu((byte) 0x00), Bootblock((byte) 0x01);

        private final byte id;

        VersionId(byte id) {
            this.id = id;
        }

        public byte getId() {
            return this.id;
        }
    }

    /**
     * Ids start at 1, one above each constant's ordinal, so a zero byte matches no payment type.
     */
    public enum PayType {
        CASH((byte) 1), CASHLESS((byte) 2), PREPAYMENT((byte) 3), CREDIT((byte) 4), NETTING((byte) 5);
        private final byte id;

        PayType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Numbered names echo the id bytes in decimal: for 0x02,0x01 ids the third byte (0x70 = 112),
     * otherwise the first byte followed by later ones (0x09,0x02,0x02 gives 922).
     */
    public static final class Registers {

        /**
         * Each descriptor pairs a three-byte RecordId with the converter that decodes the record's
         * value, here an integer codec.
         */
        public static final RecordDescriptor<Integer> register112 = new RecordDescriptor<>(
                new RecordId(0x02, 0x01, 0x70),
                new KzchIntegerConverter()
        );

        public static final RecordDescriptor<Integer> register22 = new RecordDescriptor<>(
                new RecordId(0x02, 0x01, 0x16),
                new KzchIntegerConverter()
        );

        public static final RecordDescriptor<Integer> register94 = new RecordDescriptor<>(
                new RecordId(0x02, 0x01, 0x5e),
                new KzchIntegerConverter()
        );

        public static final RecordDescriptor<Integer> register98 = new RecordDescriptor<>(
                new RecordId(0x02, 0x01, 0x62),
                new KzchIntegerConverter()
        );

        public static final RecordDescriptor<Integer> register922 = new RecordDescriptor<>(
                new RecordId(0x09, 0x02, 0x02),
                new KzchIntegerConverter()
        );

        /**
         * Decoded by BooleanCodec from the shtrih package rather than by a converter from this
         * package.
         */
        public static final RecordDescriptor<Boolean> flagRegister14 = new RecordDescriptor<>(
                new RecordId(0x02, 0x01, 0x0e),
                new BooleanCodec()
        );

        /**
         * The value is text, decoded by AsciiConverter.
         */
        public static final RecordDescriptor<String> ofdServerAddress = new RecordDescriptor<>(
                new RecordId(0x13, 0x01, 0x01),
                new AsciiConverter()
        );

        /**
         * Shares the 0x13, 0x01 prefix with ofdServerAddress and differs only in the last byte.
         */
        public static final RecordDescriptor<Integer> connectionType = new RecordDescriptor<>(
                new RecordId(0x13, 0x01, 0x04),
                new KzchIntegerConverter()
        );

        /**
         * The only descriptor here under the 0x04, 0x01 prefix.
         */
        public static final RecordDescriptor<Integer> discountMode = new RecordDescriptor<>(
                new RecordId(0x04, 0x01, 0x01),
                new KzchIntegerConverter()
        );

    }

    /**
     * Only the first RegisterId component is set, and it is the number in each numbered name, e.g.
     * field52 is id 52.
     */
    public static final class Fields {

        /**
         * Decoded into a StatusRecord by the nested RecordConverter.
         */
        public static final Register<StatusRecord> field52 = new Register<>(
                new RegisterId(52, 0, 0),
                new RecordConverter()
        );

        /**
         * Read through HexConverter, so it comes back as a hex string rather than a number.
         */
        public static final Register<String> factoryNumber = new Register<>(
                new RegisterId(22, 0, 0),
                new HexConverter()
        );

        public static final Register<Date> fnRegistrationDate = new Register<>(
                new RegisterId(48, 0, 0),
                new DateConverter(7, 6, 5)
        );

        /**
         * Uses ConverterUtils.PairConverter, not the rfid converter class of the same name.
         */
        public static final Register<PairValue> field53 = new Register<>(
                new RegisterId(53, 0, 0),
                new PairConverter()
        );

    }

    /**
     * Ids run from 0x00 to 0x06 in declaration order.
     */
    public enum Mode {
        Select((byte) 0x00),
        Reg((byte) 0x01),
        RepX((byte) 0x02),
        RepZ((byte) 0x03),
        Prog((byte) 0x04),
        Fp((byte) 0x05),
        Eklz((byte) 0x06);

        private final byte id;

        Mode(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Unlike the other enums, each constant holds a byte array, here of one byte. getCmd returns
     * that array itself, so callers must not modify it.
     */
    public enum CutType {
        Full((byte) 0x00),
        Part((byte) 0x01);

        private final byte[] cmd;

        CutType(byte... cmd) {
            this.cmd = cmd;
        }

        public byte[] getCmd() {
            return cmd;
        }
    }

    /**
     * Only EAN13 is defined, with value 0.
     */
    public enum BarcodeType {
        EAN13((byte) 0);

        private final byte value;

        BarcodeType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

    }
}
