/*
 * Callbacks that ResponseDispatcher invokes, one for each outcome of dispatching a parsed
 * response.
 */
package ru.torteza.pos.inpassa;

interface StateListener {

    void onEmpty();

    void onWait();

    void onOperation(OperationResponse response);

    void onCheckConnection(CheckConnResponse response);

    void onCloseDay(CloseDayResponse response);

    void onError(Exception e);

    void onWrongOperation();

}
