/*
 * Pairs a count read from a device with a fixed array of credit events; the array is stored and
 * returned as the same reference, and toString prints each element.
 */
package ru.torteza.hdw.proto.cctalk.credit;

import java.util.Arrays;

public class BufferedCredit {
    private final int eventsCount;
    private final CreditEvent[] events;

    public BufferedCredit(int eventsCount, CreditEvent[] events) {
        this.eventsCount = eventsCount;
        this.events = events;
    }

    public CreditEvent[] getEvents() {
        return events;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    @Override
    public String toString() {
        return "BufferedCredit{" +
                "eventsCount=" + eventsCount +
                ", events=" + Arrays.toString(events) +
                '}';
    }
}
