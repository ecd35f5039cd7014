/*
 * Feeds poll replies to EventDispatcher and records, as strings, each listener call it makes, to
 * check how reply bytes become events. The strings land in one list in call order, so each
 * assertion fixes both the events and their order. The tests cover a note going from read to
 * stacked, a repeated identical reply, and events whose data bytes must be consumed before the
 * next event byte.
 */
package ru.torteza.hardware.proto.essp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Sum;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;

class EventDispatcherTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Only the callbacks under test are overridden; the other listener methods come from
     * NullStateListener.
     */
    private final EventDispatcher dispatcher = new EventDispatcher(new NullStateListener() {
        @Override
        public void onRead(int channel) {
            events.add("read " + channel);
        }

        @Override
        public void onCredit(int channel) {
            events.add("credit " + channel);
        }

        @Override
        public void onStacked() {
            events.add("stacked");
        }

        @Override
        public void onDispensed(List<Sum> sums) {
            for (Sum sum : sums) {
                events.add("dispensed " + sum.getValue() + " " + sum.getCurrency());
            }
        }

        @Override
        public void onIncompletePayout(List<DetailedSum> sums) {
            for (DetailedSum sum : sums) {
                // The text comes from DetailedSum.toString, so its format is part of what the test
                // checks.
                events.add(sum.toString());
            }
        }
    }, 6, LoggerFactory.getLogger(EventDispatcherTest.class));

    @Test
    void noteFromReadToStackedReachesTheListenerOnce() {
        ByteBlock poll = new ByteBlock(ByteUtil.toBytes(0xEF, 0x03, 0xEE, 0x03, 0xEB));
        dispatcher.dispatch(poll);
        // the same poll reply again is not a new event
        dispatcher.dispatch(poll);
        assertEquals(List.of("read 3", "credit 3", "stacked"), events);
    }

    @Test
    void dispensedSumsAreReadBeforeTheNextEvent() {
        // Count 1, then a four-byte little-endian value (0x10 0x27 is 10000) and three currency
        // letters. Consuming all of them leaves the last byte to be read as its own event,
        // stacked.
        dispatcher.dispatch(new ByteBlock(ByteUtil.toBytes(0xD2, 0x01, 0x10, 0x27, 0x00, 0x00, 'R', 'U', 'B', 0xEB)));
        assertEquals(List.of("dispensed 10000 RUB", "stacked"), events);
    }

    @Test
    void incompletePayoutEntriesAreElevenBytesEach() {
        // Two entries of eleven bytes each: paid and requested as four little-endian bytes each,
        // then three currency letters. 0x1388 is 5000 and 0x2710 is 10000 in the first entry; 0
        // and 0x01F4, which is 500, in the second.
        dispatcher.dispatch(new ByteBlock(ByteUtil.toBytes(0xDC, 0x02,
                0x88, 0x13, 0x00, 0x00, 0x10, 0x27, 0x00, 0x00, 'R', 'U', 'B',
                0x00, 0x00, 0x00, 0x00, 0xF4, 0x01, 0x00, 0x00, 'R', 'U', 'B', 0xEB)));
        assertEquals(List.of("DetailedSum{paid=5000, requested=10000, country=RUB}",
                "DetailedSum{paid=0, requested=500, country=RUB}", "stacked"), events);
    }
}
