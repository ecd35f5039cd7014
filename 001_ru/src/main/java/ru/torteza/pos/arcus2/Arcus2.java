package ru.torteza.pos.arcus2;

import java.nio.charset.Charset;

import ru.torteza.io.ByteUtil;

/**
 * Protocol constants shared by the PinPad classes.
 */
final class Arcus2 {
    /**
     * Every text conversion to and from the PinPad goes through this charset.
     */
    static final Charset CHARSET = Charset.forName("cp1251");

    public enum ProcessingType {
        NEWWAY, UNIPAY, COMPASS_PLUS
    }

    /**
     * Each class value is an ASCII digit and becomes the first field of a command frame.
     */
    public enum CmdClass {
        FINANCIAL_TRANSACTIONS(ByteUtil.toByte('1')),
        CASHIER_OPERATIONS(ByteUtil.toByte('2')),
        ADMINISTRATIVE_OPERATIONS(ByteUtil.toByte('3'));

        private byte value;

        CmdClass(byte value) {
            this.value = value;
        }
    }

    /**
     * The same type bytes recur across classes (SALE and CLOSE_DAY both use '1'), so a command is
     * identified only by class and type together. REFUND is the only two-byte type.
     */
    public enum CmdType {
        SALE(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{'1'}),
        PRE_AUTH(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{'3'}),
        PRE_AUTH_COMPLITION(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{'4'}),
        CANCEL(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{'5'}),
        REFUND(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{'1','1'}),
        PRINT_TRANSACTION_LOG(CmdClass.CASHIER_OPERATIONS.value, new byte[]{'0'}),
        CLOSE_DAY(CmdClass.CASHIER_OPERATIONS.value, new byte[]{'1'}),
        CASHIER_MENU(CmdClass.CASHIER_OPERATIONS.value, new byte[]{'2'}),
        TECHNICAL_CANCEL(CmdClass.CASHIER_OPERATIONS.value, new byte[]{'3'}),
        REMOTE_PARAMETER_DOWNLOAD(CmdClass.ADMINISTRATIVE_OPERATIONS.value, new byte[]{'4'}),
        ADMINISTRATIVE_MENU(CmdClass.ADMINISTRATIVE_OPERATIONS.value, new byte[]{'5'});

        private byte clazz;
        private byte[] type;


        CmdType(byte clazz, byte[] type) {
            this.clazz = clazz;
            this.type = type;
        }

        public byte getClazz() {
            return clazz;
        }

        /**
         * Returns the enum's own array, not a copy; callers must not modify it.
         */
        public byte[] getType() {
            return type;
        }
    }

    /*============================Команды инитерфейса PinPad ======================*/

    public enum PinPadCmd {
        //Диагностическое сообщение
        TRACE("TRACE:"),
        //Запрос на открытие сеанса печати
        START_PRINT("STARTPRINT:"),
        //Печать строки
        PRINT("PRINT:"),
        //Запрос на закрытие сеанса печати
        END_PRINT("ENDPRINT:"),
        //Команда на открытие устройства.
        DEVICE_OPEN("DEVICEOPEN:"),
        //Команда на закрытие устройства.
        DEVICE_CLOSE("DEVICECLOSE:"),
        //Команда упраления устройством.
        IOCTL("IOCTL:"),
        //Команда на соединение с хостом
        CONNECT("CONNECT:"),
        //Команда на завершение соединения с хостом
        DISCONNECT("DISCONNECT:"),
        //Команда передачи данных хосту.
        WRITE("WRITE:"),
        //Команда для чтения ответа от хоста.
        READ("READ:"),
        //Команда для работы с системным меню PinPad.
        MENU("MENU:"),
        //Команда для работы с системным меню PinPad по вводу данных.
        DATA_ENTRY("DATAENTRY:"),
        //Команда для работы с системным меню PinPad по вводу суммы операции.
        AMOUNT_ENTRY("AMOUNTENTRY:"),
        YES_NO("YESNO:"),
        //Команда для вывода сообщения на экран PinPad и ожидания нажатия на клавишу ОК
        WARNING("WARNING:"),
        //Команда для отображения статуса процессинга
        STATUS("STATUS:"),
        //Проверка ядра на активность
        PING("PING:"),
        //Команда для запуска таймера для ограничения времени проведения транзакции
        BEGIN_TRANSACTION("BEGINTR:"),
        //Команда для отмены ограничения времени проведения транзакции
        END_TRANSACTION("ENDTR"),
        //Команда для подачи команды кода возврата БК.
        STORE_RESPONSE_CODE("STORERC:"),
        //Команда для передачи ядром служебной информации, которая не используется процессингом.
        OPERATION_DETAILS("OPDET:"),
        TIME_SYNC("TIMESYNC:"),
        //Выдача защищенного запроса на БРК
        I344("I344:"),
        GET_TAGS("GETTAGS:"),
        //Установка данных полученных от БРК в тэги транзакции
        SET_TAGS("SETTAGS:"),
        //Отправление специального результата (отклонение транзакции банковским чипом)
        SPECIAL_RESULT("SPRESULT:"),
        //Информационное сообщение
        INFO("INFO:"),
        //Неизвестное значение.
        UNKNOWN("UNKNOWN");

        /**
         * The wire prefix. All values end with a colon except END_TRANSACTION and UNKNOWN.
         */
        private String value;

        PinPadCmd(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching is by prefix in declaration order, and the first hit wins. A new value that is
         * a prefix of an existing one must be declared after it. Data with no known prefix,
         * including empty data, gives UNKNOWN; only null throws.
         */
        public static PinPadCmd valueOf(byte[] data) {
            if (data == null) {
                throw new IllegalArgumentException("Data is null");
            }
            // Decoded with the protocol charset, so the prefixes must be plain ASCII.
            String str = new String(data, Arcus2.CHARSET);
            for (PinPadCmd command : PinPadCmd.values()) {
                if (str.startsWith(command.value)) {
                    return command;
                }
            }
            return UNKNOWN;
        }
    }


}
