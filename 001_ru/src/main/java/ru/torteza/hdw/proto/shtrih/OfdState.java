/*
 * Holds a flag word wrapped in a BitMask keyed "ofd", a read state, a queue size and the date of
 * the first document. Only queue size and that date have getters.
 */
package ru.torteza.hdw.proto.shtrih;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import ru.torteza.hdw.BitMask;

public class OfdState {
    private final BitMask stateFlags;
    private final int readState;
    private final int queueSize;
    private final Date firstDoc;

    public OfdState(int stateFlags, int readState, int queueSize, Date firstDoc) {
        this.stateFlags = new BitMask(OfdState.class,"ofd", stateFlags);
        this.readState = readState;
        this.queueSize = queueSize;
        this.firstDoc = firstDoc;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public Date getFirstDoc() {
        return firstDoc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so a subclass instance never equals a plain
        // OfdState; Objects.equals and Objects.hash also accept a null firstDoc.
        if (o == null || getClass() != o.getClass()) return false;
        OfdState ofdState = (OfdState) o;
        return readState == ofdState.readState &&
                queueSize == ofdState.queueSize &&
                Objects.equals(stateFlags, ofdState.stateFlags) &&
                Objects.equals(firstDoc, ofdState.firstDoc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stateFlags, readState, queueSize, firstDoc);
    }

    @Override
    public String toString() {
        // Formats firstDoc in the default locale's SHORT date and SHORT time style.
        return "OfdState{" +
                "stateFlags=" + stateFlags +
                ", readState=" + readState +
                ", queueSize=" + queueSize +
                ", firstDoc=" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(firstDoc)+
                '}';
    }
}
