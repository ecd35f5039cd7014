/*
 * Processing variant with its own ping command pair and its own list of success codes. Each
 * successCodes call builds a new mutable list, so a caller can change the list without affecting
 * later calls.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

class NewWayProcessing extends BaseProcessing {
    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> pingCommand() {
        return new AbstractMap.SimpleEntry<>(new byte[]{57}, new byte[]{54});
    }

    @Override
    public List<Integer> successCodes() {
        List<Integer> codes = new ArrayList<>();
        codes.add(0);
        codes.add(1);
        codes.add(3);
        codes.add(20);
        codes.add(77);

        return codes;
    }

    @Override
    public String toString() {
        return "NewWayProcessing{}";
    }
}
