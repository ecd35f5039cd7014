/*
 * Callbacks that EventDispatcher makes while walking a status block, in the order their codes
 * appear in it. A channel argument is the unsigned byte after the code, 0 to 255. Sum lists come
 * from EsspPacketReader and carry empty currency codes below protocol 6.
 */
package ru.torteza.hardware.proto.essp;

import java.util.List;

import ru.ralriro.currency.Sum;

public interface StateListener {

    void onSlaveReset();

    void onRead(int channel);

    void onCredit(int channel);

    void onRejecting();

    void onRejected();

    void onStacking();

    void onStacked();

    void onNoteStored();

    void onSafeJam();

    void onUnsafeJam();

    void onDisabled();

    void onFraud(int channel);

    void onStackerFull();

    void onNoteClearedFront(int channel);

    void onNoteClearedBox(int channel);

    void onBoxRemoved();

    void onBoxReplaced();

    /**
     * The code is the unsigned value of the unrecognised byte.
     */
    void onUnknownState(int code);

    void onEmptying();

    void onEmptied();

    void onSmartEmptying(List<Sum> sums);

    void onSmartEmptied(List<Sum> sums);

    void onDispensing(List<Sum> sums);

    void onDispensed(List<Sum> sums);

    void onCalibrationFail();

    void onJammed(List<Sum> sums);

    void onHalted(List<Sum> sums);

    void onFloating(List<Sum> sums);

    void onFloated(List<Sum> sums);

    void onTimeout(List<Sum> sums);

    void onIncompleteFloat(List<DetailedSum> sums);

    void onIncompletePayout(List<DetailedSum> sums);
}
