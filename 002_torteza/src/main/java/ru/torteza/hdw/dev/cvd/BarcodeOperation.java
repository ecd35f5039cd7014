package ru.torteza.hdw.dev.cvd;

/**
 * Метод подачи карты с ожиданием считывания штрих кода, для данной операции
 * необходимо наличие сканера штрих кода в принтере.
 *
 */
public class BarcodeOperation extends BaseDispenseOperation {
    /**
     * Pattern the whole scanned code must match; both constructors check it.
     */
    private final String regex;
    private String barcode;

    /**
     * Констуриуется операция подачи карты с ожиданием штрих кода.
     *
     * @param regex         регулярное выражение, для проверки прочитанного кода
     * @param timeoutAction поведение устройства по завершению времени ожидания
     */
    public BarcodeOperation(String regex, TimeoutAction timeoutAction) {
        super(timeoutAction);
        // проверка корректности регулярного выражения
        "".matches(regex);
        this.regex = regex;
    }

    /**
     * Констуриуется операция подачи карты с ожиданием штрих кода.
     *
     * @param regex       регулярное выражение, для проверки прочитанного кода
     */
    public BarcodeOperation(String regex) {
        // проверка корректности регулярного выражения
        "".matches(regex);
        // No timeout action is given here, so the base default, Capture, applies.
        this.regex = regex;
    }

    @Override
    public BarcodeHandler getBarcodeHandler() {
        // The handler is the operation's own check, so accepted codes are stored in this object.
        // A driver hands each read code to onBarcode, which passes it here.
        return this::acceptBarcode;
    }

    private boolean acceptBarcode(String barcode) {
        // The whole string must match. A null barcode throws here, and a rejected code leaves the
        // stored one unchanged.
        if (barcode.matches(regex)) {
            this.barcode = barcode;
            return true;
        }
        return false;
    }

    /**
     * Возвращает полученный код или null если код не был принят.
     *
     * @return баркод
     */
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "BarcodeOperation{" +
                "regex=" + regex +
                ", barcode=" + barcode +
                ", state=" + state +
                ", timeoutAction=" + timeoutAction +
                '}';
    }
}
