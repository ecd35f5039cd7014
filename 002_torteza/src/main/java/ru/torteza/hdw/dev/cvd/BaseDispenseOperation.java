package ru.torteza.hdw.dev.cvd;

/**
 * Shared base: keeps the last reported State and wakes threads waiting for it. Both handlers
 * default to null.
 */
public abstract class BaseDispenseOperation implements DispenseOperation {
    protected State state;
    protected final TimeoutAction timeoutAction;
    /**
     * A private lock, so outside code cannot hold this monitor or take its notifications.
     */
    private final Object sync = new Object();

    public BaseDispenseOperation() {
        this.timeoutAction = TimeoutAction.Capture;
    }
    public BaseDispenseOperation(TimeoutAction timeoutAction) {
        this.timeoutAction = timeoutAction;
    }

    public SmartCardHandler getSmartCardHandler() {
        return null;
    }

    public BarcodeHandler getBarcodeHandler() {
        return null;
    }

    /**
     * Passes the barcode to the barcode handler, if the operation has one.
     */
    public void onBarcode(String barcode) {
        BarcodeHandler handler = getBarcodeHandler();
        if (handler != null) {
            handler.onBarcode(barcode);
        }
    }

    public void onState(State state) {
        // Null is refused because both wait methods treat null as "nothing reported yet".
        if (state == null) {
            throw new NullPointerException("State is null");
        }
        synchronized (sync) {
            this.state = state;
            // notifyAll, since waitFor and waitForIssue may both be waiting on this lock.
            sync.notifyAll();
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Ожидает завершения обработки операции. Данный метод возвращает управление
     * только после того, как операция была выполнена.
     *
     * @return результат выполнения операции
     * @throws InterruptedException в случае прерывания потока, без завершения работы
     *                              операции принтера
     */
    public State waitFor() throws InterruptedException {
        synchronized (sync) {
            // CardIssued is an intermediate step, so the wait goes on until another state arrives.
            // The loop also absorbs spurious wakeups.
            while (state == null || state == State.CardIssued) {
                sync.wait();
            }
        }
        return state;
    }

    /**
     * Ожидает подачу карты.
     *
     * @return результат выполнения операции
     * @throws InterruptedException в случае прерывания потока, без завершения работы
     *                              операции принтера
     */
    public State waitForIssue() throws InterruptedException {
        synchronized (sync) {
            // Returns on the first reported state, including CardIssued.
            while (state == null) {
                sync.wait();
            }
        }
        return state;
    }

    public TimeoutAction getTimeoutAction() {
        return timeoutAction;
    }

    @Override
    public String toString() {
        return "BaseDispenseOperation{" +
                "state=" + state +
                ", timeoutAction=" + timeoutAction +
                '}';
    }
}
