/*
 * Gathers protocol constants: enums that map document, report, cut, operation, mode and barcode
 * kinds to numeric ids, and RecordParams, which binds named settings to a table address and a
 * codec. Text settings use a cp1251 StringCodec with a fixed byte length of 20, 56 or 64. Counts
 * and numbers use an IntegerCodec, and the auto-cut flag uses a BooleanCodec. Only Mode offers
 * reverse lookup, with hasItem as a check and getById as a lookup that throws on an unknown id.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.hdw.proto.shtrih.converter.BooleanCodec;
import ru.torteza.hdw.proto.shtrih.converter.IntegerCodec;
import ru.torteza.hdw.proto.shtrih.converter.StringCodec;

/**
 * Shtrih constants
 *
 */
public class Shtrih {


    /**
     * Document kinds, each carried as a one-byte id from 0x00 to 0x03 through getId.
     */
    public enum DocType {
        Sale((byte) 0x00),        // Продажа
        Purchase((byte) 0x01),    // Покупка
        SaleReturn((byte) 0x02),  // Возврат продажи
        PurchaseReturn((byte) 0x03); // Возврат покупки

        private final byte id;

        DocType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }

    }

    /**
     * Report kind as a one-byte id: 0 for Short and 1 for Long.
     */
    public enum ReportType {
        Short((byte)0),
        Long((byte)1); // Полный письменный отчет

        private final byte id;

        ReportType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }

    /**
     * Cut kind as a one-byte id: 0 for Full and 1 for Partial.
     */
    public enum CutType {
        Full((byte)0),
        Partial((byte)1);

        private final byte id;

        CutType(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }
    }



    /**
     * Operation codes 0x80 to 0x84, held as int ids.
     */
    public enum OperationType {
        Sale(0x80),    // Продажа
        Purchase(0x81),    // Покупка
        SaleReturn(0x82), // Возврат продажи
        PurchaseReturn(0x83), // Возврат покупки
        Storno(0x84); // Сторно


        private final int id;

        OperationType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Device modes by numeric id. Ids 0x06 and 0x07 have no constant, so getById rejects them.
     */
    public enum Mode {
        DataOut(0x01), // Печать данных
        ShiftOpen(0x02),// Открытая смена, < 24 часов
        ShiftOpen24hOver(0x03), // Открытая смена, > 24 часов
        ShiftClosed(0x04),// Закрытая смена
        WaitForDateConfirm(0x05),
        OpenDoc(0x08), // Открытый документ
        HardwareReset(0x09), // Аппаратный сброс
        TestRun(0x0A) // Тестовый прогон
        ;

        private final int id;

        Mode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Scans values() in order and returns false for any id without a constant, so it can be
         * called before getById to avoid the exception.
         */
        public static boolean hasItem(int id) {
            for (Mode v : values()) {
                if (v.getId() == id) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Uses the same scan but returns the constant. E.g. 0x04 gives ShiftClosed, and 0x06
         * throws IllegalArgumentException.
         */
        public static Mode getById(int id) {
            for (Mode v : values()) {
                if (v.getId() == id) {
                    return v;
                }
            }

            throw new IllegalArgumentException("KkmMode with id=" + id + " is not found");
        }

    }

    /**
     * Поддержка внутренней таблицы
     */
    public static final class RecordParams {

        /**
         * Серийный номер кккм
         */
        public static final TableRecord<String> serialNumber =
                new TableRecord<>(
                        new RecordId(19,1, 1),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero

        /**
         * Название ккм
         */
        public static final TableRecord<String> kkmName =
                new TableRecord<>(
                        new RecordId(18,1, 2),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero
        /**
         * Модель ккм
         */
        public static final TableRecord<String> kkmModel =
                new TableRecord<>(
                        new RecordId(18,1, 1),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero

        /**
         * Название организации
         */
        public static final TableRecord<String> orgName =
                new TableRecord<>(
                        new RecordId(18,1, 3),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero


        /**
         * Адрес организации
         */
        public static final TableRecord<String> orgAddress =
                new TableRecord<>(
                        new RecordId(18,1, 13),
                        new StringCodec("cp1251", 64)); // Maxlen+1 trailing zero


        /**
         * Заводской ФН
         */
        public static final TableRecord<String> fnNumber =
                new TableRecord<>(
                        new RecordId(24,1, 1),
                        new StringCodec("cp1251", 20));

        /**
         * Номер кассира {@link Integer}
         */
        public static final TableRecord<Integer> operatorNumber =
                new TableRecord<>(
                        new RecordId(24,1, 2),
                        new IntegerCodec());

        /**
         * Регистрационный номер ККМ для ФНС из внешней таблицы, требует авторизации
         */
        public static final TableRecord<String> fiscalNumber =
                new TableRecord<>(
                        new RecordId(4, 13, 1),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero

        /**
         * Номер отчета для ФНС из внешней таблицы, требует авторизации
         */
        public static final TableRecord<String> fiscalSign =
                new TableRecord<>(
                        new RecordId(4, 14, 1),
                        new StringCodec("cp1251", 56)); // Maxlen+1 trailing zero


        // Внутренняя

        public static final TableRecord<Boolean> autoCutEnabled =
                new TableRecord<>(
                        new RecordId(1,1, 41), new BooleanCodec());

        /**
         * Table 1, row 1, field 7, read as an integer; RecordId writes this address as bytes 01 01
         * 00 07.
         */
        public static final TableRecord<Integer> portNumber =
                new TableRecord<>(
                        new RecordId(1,1, 7), new IntegerCodec());

        /**
         * Same table and row, field 40; RecordId writes this address as 01 01 00 28.
         */
        public static final TableRecord<Integer> sellerNumber =
                new TableRecord<>(
                        new RecordId(1,1, 40), new IntegerCodec());

        /**
         * Количество операторов на устройстве
         */
        public static final TableRecord<Integer> operatorCount =
                new TableRecord<>(
                        new RecordId(24,1, 4), new IntegerCodec());


        /**
         * Максимальное число строк в документе {@link Integer}
         */
        public static final TableRecord<Integer> maxTicketLines =
                new TableRecord<>(
                        new RecordId(24,1, 8),
                        new IntegerCodec());

        /**
         * Размер входного буфера байтового протокола {@link Integer}
         */
        public static final TableRecord<Integer> bufferSize =
                new TableRecord<>(
                        new RecordId(17,1, 17), new IntegerCodec());

        /**
         * Таймаут ожидания первого байта для байтового протокола
         */
        public static final TableRecord<Integer> timeout =
                new TableRecord<>(
                        new RecordId(17,1, 7), new IntegerCodec());

    }

    /**
     * Barcode kinds as one-byte values: 0x00 for EAN13 and 0x08 for CODE128.
     */
    public enum BarcodeType {
        EAN13((byte) 0x00),
        CODE128((byte) 0x08); // Code128


        private final byte value;

        BarcodeType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
