/*
 * A StateListener that ignores every event: each callback has an empty body and returns at once.
 * It fits where an EventDispatcher, which refuses a null listener, is needed but no events matter.
 * It can also be subclassed to override only the callbacks of interest.
 */
package ru.torteza.hardware.proto.essp;

import java.util.List;

import ru.ralriro.currency.Sum;

public class NullStateListener implements StateListener {

    @Override
    public void onSlaveReset() {}

    @Override
    public void onRead(int channel) {}

    @Override
    public void onCredit(int channel) {}

    @Override
    public void onRejecting() {}

    @Override
    public void onRejected() {}

    @Override
    public void onStacking() {}

    @Override
    public void onStacked() {}

    @Override
    public void onSafeJam() {}

    @Override
    public void onUnsafeJam() {}

    @Override
    public void onDisabled() {}

    @Override
    public void onFraud(int channel) {}

    @Override
    public void onStackerFull() {}

    @Override
    public void onNoteClearedFront(int channel) {}

    @Override
    public void onNoteClearedBox(int channel) {}

    @Override
    public void onBoxRemoved() {}

    @Override
    public void onBoxReplaced() {}

    /**
     * Receives every code EventDispatcher has no case for, and ignores it like the rest.
     */
    @Override
    public void onUnknownState(int code) {}

    @Override
    public void onEmptying() {}


    @Override
    public void onEmptied() {}

    @Override
    public void onSmartEmptying(final List<Sum> sums) {}

    @Override
    public void onSmartEmptied(final List<Sum> sums) {}

    @Override
    public void onDispensing(List<Sum> sums) {}

    @Override
    public void onDispensed(List<Sum> sums) {}

    @Override
    public void onCalibrationFail() {}

    @Override
    public void onJammed(List<Sum> sums) {}

    @Override
    public void onHalted(List<Sum> sums) {}

    /**
     * Detailed lists come from 11-byte entries; the other list callbacks receive sums decoded by
     * readSums.
     */
    @Override
    public void onIncompleteFloat(List<DetailedSum> sums) {}

    @Override
    public void onIncompletePayout(List<DetailedSum> sums) {}

    @Override
    public void onNoteStored() {}

    @Override
    public void onFloating(List<Sum> sums) {}

    @Override
    public void onFloated(List<Sum> sums) {}

    @Override
    public void onTimeout(List<Sum> sums) {}

}
