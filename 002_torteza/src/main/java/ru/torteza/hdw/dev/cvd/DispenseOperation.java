package ru.torteza.hdw.dev.cvd;

/**
 * Описание свойств и событий запущенной операции выдачи карты
 *
 */
public interface DispenseOperation {
    /**
     * Поведение дивайса при различных событиях
     *
     */
    public static enum TimeoutAction {
        Noting, // ничего не произодит
        Capture, // операция захвата карты
        ThrowAway // отброс карты
    }

    /**
     * Результат работы операции.
     */
    public static enum State {
        /**
         * Исходное состояние подачи карты, с помощью данных состояний
         * определяется как успешно завершилась подача, так и, если подача была
         * авторизирована при сбое, то когда произошел сбой.
         */
        CardIssued, // -карта была выдана

        /**
         * Карта отпущена из захвата принтером.
         */
        CardTaken,

        /**
         * Данное состояние возвращается только принтерами с поддержкой отбраковки карт. В
         * противном случае должно возвращаться состояние CardTaken.
         */
        CardCapture, // - Ошибка, был зажат блок для захвата карты, произошел
                     // захват карты в бункер для захваченных карт произошел,
                     // повторить попытку установки карты
        /**
         * После данного состояния, принтер может использоваться дальше.
         * В случае если принтер поддерживает бункер бракованных карт, данная
         * карта попадает в него, в противном случае срабатывает механизм отброса карт
         * либо механизм захвата карты, в зависимости от поведения.
         */
        Failure,
    }

    /**
     * Null means the operation does not handle barcodes, which is the BaseDispenseOperation
     * default.
     */
    public BarcodeHandler getBarcodeHandler();
    /**
     * Same convention: null means no smart card handling.
     */
    public SmartCardHandler getSmartCardHandler();
    /**
     * Возвращает поведение устройства по завершению времени ожидания извлечения
     * карты клиентом.
     */
    public TimeoutAction getTimeoutAction();
    /**
     * Receives a result state. BaseDispenseOperation rejects null and wakes any thread waiting for
     * a state.
     */
    public void onState(State state);
}
