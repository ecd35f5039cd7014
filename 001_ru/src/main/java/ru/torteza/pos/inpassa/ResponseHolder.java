/*
 * Collects the reply to the current request cycle through typed listener callbacks. reset sets
 * idle and clears every slot. Callbacks that carry a reply, an error or a wrong-operation signal
 * store what they carry and clear idle, which ends the polling loop in
 * InpassaDevice.waitForResponse. onEmpty and onWait stay no-ops, so they leave the loop waiting.
 */
package ru.torteza.pos.inpassa;

class ResponseHolder extends ResponseListenerAdapter {

    /**
     * Volatile because it is the flag the wait loop polls. Each callback writes its reply field
     * before it clears the flag.
     */
    private volatile boolean idle;
    private OperationResponse operationResponse;
    private CheckConnResponse connectionResponse;
    private CloseDayResponse closeDayResponse;
    private Exception error;

    public void reset() {
        idle = true;
        operationResponse = null;
        connectionResponse = null;
        closeDayResponse = null;
        error = null;
    }

    public boolean isIdle() {
        return idle;
    }

    public OperationResponse getOperationResponse() {
        return operationResponse;
    }

    public CheckConnResponse getConnectionResponse() {
        return connectionResponse;
    }

    public CloseDayResponse getCloseDayResponse() {
        return closeDayResponse;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public void onOperation(OperationResponse resp) {
        operationResponse = resp;
        idle = false;
    }

    @Override
    public void onCheckConnection(CheckConnResponse resp) {
        connectionResponse = resp;
        idle = false;
    }

    @Override
    public void onCloseDay(CloseDayResponse resp) {
        closeDayResponse = resp;
        idle = false;
    }

    @Override
    public void onError(Exception error) {
        this.error = error;
        idle = false;
    }

    @Override
    public void onWrongOperation() {
        idle = false;
    }
}
