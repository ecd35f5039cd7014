package ru.torteza.pos;

import ru.torteza.hdw.base.Device;
import ru.torteza.pos.sberbio.SberBioListener;
import ru.torteza.pos.sberbio.marker.SberBioMarker;

/**
 * A POS device: card-type support, listeners and operation start. It is returned by
 * PosHandle.getPos.
 */
public interface PosDevice extends Device {
    String getModelCode();

    int getCloseDayTime();

    boolean supportsContact();

    boolean supportsContactless();

    /**
     * True while a started operation has not reported its result yet.
     */
    boolean isBusy();

    void setResultListener(PosResultListener resultListener);

    void setEventListener(PosEventListener eventListener);

    /**
     * Failures to start are reported as TortezaPosException.
     */
    void startOperation(CashlessOperation operation) throws TortezaPosException;

    PosTerminal getTerminal();

    SberBioMarker getSberBioMarker();

    SberBioListener getSberBioListener();
}
