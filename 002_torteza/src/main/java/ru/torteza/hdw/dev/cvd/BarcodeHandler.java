package ru.torteza.hdw.dev.cvd;

/**
 * Обработчик баркода
 *
 */
public interface BarcodeHandler {
    /**
     * Данный метод вызывается после считывания кода. Истинное значение, возвращаемое методом, означает, что код принят.
     * Ложное значение - отбрасывает код.
     * @param barcode баркод
     * @return результат обработки баркода
     */
    boolean onBarcode(String barcode);
}
