/*
 * Gives every StateListener callback an empty body, so subclasses override only the events they
 * need. ResponseHolder overrides all of them except onEmpty and onWait.
 */
package ru.torteza.pos.inpassa;

abstract class ResponseListenerAdapter implements StateListener {

    @Override
    public void onEmpty() {
    }

    @Override
    public void onWait() {
    }

    @Override
    public void onOperation(OperationResponse resp) {
    }

    @Override
    public void onCheckConnection(CheckConnResponse resp) {
    }

    @Override
    public void onCloseDay(CloseDayResponse resp) {
    }

    @Override
    public void onError(Exception error) {
    }

    @Override
    public void onWrongOperation() {
    }
}
