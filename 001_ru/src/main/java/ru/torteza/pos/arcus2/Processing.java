/*
 * Per-processing customisation: optional class and type byte pairs for commands and ping, where
 * null means none, plus the result codes treated as success.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.List;

interface Processing {
    AbstractMap.SimpleEntry<byte[], byte[]> buildCommand(Command command);

    AbstractMap.SimpleEntry<byte[], byte[]> pingCommand();

    List<Integer> successCodes();

    enum Command {
        SALE,
        CLOSE_DAY
    }
}
