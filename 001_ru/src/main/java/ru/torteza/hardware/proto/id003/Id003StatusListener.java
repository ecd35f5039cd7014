/*
 * Callbacks that Id003StatusHandler calls from inside poll(), one per recognised status, in the
 * order the statuses are polled. An exception from any of them aborts that poll, and the handler
 * rethrows it wrapped in HandlerException. onUnknownStatus, onReject, onReturnPayOut and onError
 * declare no checked exceptions.
 */
package ru.torteza.hardware.proto.id003;

public interface Id003StatusListener {
    void onPowerUp(int mode) throws Exception;

    void onAccepting() throws Exception;

    void onReturn() throws Exception;

    void onHold() throws Exception;

    void onVendValid() throws Exception;

    void onPause() throws Exception;

    void onCheat() throws Exception;

    void onEscrow(int code) throws Exception;

    void onStacked(int box) throws Exception;

    void onStacking(int box) throws Exception;

    void onUnitDisable() throws Exception;

    void onIdle() throws Exception;

    void onUnknownStatus(Status status);

    void onInitializing() throws Exception;

    void onInitialized(Status status) throws Exception;

    void onReject(int code, String reason);

    void onPaying() throws Exception;

    void onCollecting(int box) throws Exception;

    void onCollected(int box) throws Exception;

    void onPayValid() throws Exception;

    void onPayStay() throws Exception;

    void onReturnToBox() throws Exception;

    void onReturnPayOut(int code);

    void onReturnError() throws Exception;

    void onError(int code);

    void onRecyclerError() throws Exception;
}
