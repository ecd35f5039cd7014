/*
 * Default processing settings: there are no custom command or ping bytes, so the terminal sends
 * built-in CmdType frames and skips pinging, and only result code 0 counts as success.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class BaseProcessing implements Processing {

    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> buildCommand(Command command) {
        return null;
    }

    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> pingCommand() {
        return null;
    }

    @Override
    public List<Integer> successCodes() {
        // A new mutable list is built on every call.
        ArrayList<Integer> codes = new ArrayList<>();
        codes.add(0);
        return codes;
    }

    @Override
    public String toString() {
        return "BaseProcessing{" +
                '}';
    }
}
