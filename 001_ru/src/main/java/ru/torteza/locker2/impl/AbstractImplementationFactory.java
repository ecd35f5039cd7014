/*
 * Reads locker settings from a Properties object for the concrete factories: controller count and
 * ids, a serial port name or a network host and port number, and cell remapping rules. Each reader
 * trims the value, checks it, and turns bad or out-of-range input, including a
 * NumberFormatException, into a LockerCreatingException. readIds builds on readCount, and
 * readRemapping hands the raw 'remapping' text to parseRemapping, which uses parseRule for each
 * side of a rule.
 */
package ru.torteza.locker2.impl;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.locker2.ImplementationFactory;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.Remapping;

public abstract class AbstractImplementationFactory implements ImplementationFactory {

    /**
     * Прочитать количество контроллеров.
     */
    protected int readCount(Properties props)
            throws LockerCreatingException {
        try {
            // A missing 'count' falls back to 1 and surrounding spaces are trimmed, so " 12 "
            // gives 12; the accepted range is 1..40 inclusive.
            final int count = Integer.parseInt(props.getProperty("count", "1").trim());
            if (count < 1 || count > 40) {
                throw new LockerCreatingException("Locker count must be in range 1..40");
            }
            return count;
        } catch (NumberFormatException e) {
            throw new LockerCreatingException(e);
        }
    }

    /**
     * Прочитать идентификаторы контроллеров.
     *
     * @return список идентификаторов; если ids не задан, то 0..count-1.
     */
    protected int[] readIds(Properties props)
            throws LockerCreatingException {
        final int count = readCount(props);

        int[] ids = new int[count];
        final String idsStr = props.getProperty("ids");
        // With no ids, controllers are numbered from 0, e.g. count=3 gives [0, 1, 2].
        if (idsStr == null || idsStr.isBlank()) {
            for (int i = 0; i < count; i++) {
                ids[i] = i;
            }
        } else {
            final String[] split = idsStr.split(",");
            // The list must have exactly count entries: count=3 with "4, 7,9" gives [4, 7, 9],
            // while "4,7" fails with "Wrong ids count = 2, must be =3".
            if (split.length != count) {
                throw new LockerCreatingException("Wrong ids count = " + split.length + ", must be =" + count);
            }
            try {
                for (int i = 0; i < count; i++) {
                    ids[i] = Integer.parseInt(split[i].trim());
                }
            } catch (NumberFormatException e) {
                throw new LockerCreatingException(e);
            }
        }
        return ids;
    }

    protected SerialPort createSerialPort(Properties props, SerialParams params) throws LockerCreatingException {
        String portName = props.getProperty("port", "").trim();
        if (portName.isEmpty()) {
            throw new LockerCreatingException("Property 'port' is null or empty");
        }
        return new SerialPort(portName, params);
    }

    protected SerialPort createSerialPortAt(Properties props, int index, SerialParams params) throws LockerCreatingException {
        // Reads an indexed key, e.g. index 2 reads 'port.2', so several serial ports can be
        // configured side by side.
        String portName = props.getProperty("port." + index, "").trim();
        if (portName.isEmpty()) {
            throw new LockerCreatingException("Property 'port' is null or empty");
        }
        return new SerialPort(portName, params);
    }

    protected String readHost(Properties props) throws LockerCreatingException {
        final String host = props.getProperty("host", "").trim();
        if (host.isEmpty()) {
            throw new LockerCreatingException("Property 'host' is null or empty");
        }
        return host;
    }

    protected int readPort(Properties props, int defaultPortNumber) throws LockerCreatingException {
        // Uses the same 'port' key that createSerialPort reads as a device name; here it must be a
        // number in 1..65000, and an empty or missing value returns defaultPortNumber.
        String portNumberStr = props.getProperty("port", "").trim();
        if (portNumberStr.isEmpty()) {
            return defaultPortNumber;
        }
        try {
            int portNumber = Integer.parseInt(portNumberStr);
            if (portNumber < 1 || portNumber > 65000) {
                throw new LockerCreatingException("Property 'port' must be in range 1..65000");
            }
            return portNumber;
        } catch (NumberFormatException e) {
            throw new LockerCreatingException(e);
        }
    }

    /**
     * Прочитать правила ремаппинга ячеек.
     */
    protected Remapping readRemapping(Properties props)
            throws LockerCreatingException {
        final String rules = props.getProperty("remapping");
        // A missing 'remapping' property passes null, which yields an empty Remapping.
        return parseRemapping(rules);
    }

    /**
     * Обработать строку с правилами ремаппинга.
     */
    static Remapping parseRemapping(String rules) throws LockerCreatingException {
        SortedMap<Line, Line> remappingRules = new TreeMap<>();

        if (rules != null && !rules.isEmpty()) {
            final String[] ruleStrings = rules.split(",");
            for (String item : ruleStrings) {
                // Each comma-separated rule has the form from#to with each side written
                // controller:line, e.g. "0:3#0:7"; only the whole rule is trimmed, so spaces
                // around '#' or ':' make parseRule reject it.
                final String[] split = item.trim().split("#");
                if (split.length != 2) {
                    throw new LockerCreatingException("Wrong rule: " + item);
                }
                Line fromLine = parseRule(split[0]);
                Line toLine = parseRule(split[1]);
                // Both sides must be on the same controller, so "0:3#1:7" is rejected.
                if (fromLine.getControllerNumber() != toLine.getControllerNumber()) {
                    throw new LockerCreatingException("Remapping to another controller now is not supported");
                }
                // put returns the earlier target when the same source line appears twice, e.g.
                // "0:3#0:7,0:3#0:8".
                final Line prev = remappingRules.put(fromLine, toLine);
                if (prev != null) {
                    throw new LockerCreatingException("Repeated key: " + split[0]);
                }
            }
            // Source lines are already unique, so this pass catches a line used twice across all
            // sources and targets: two sources with one target ("0:1#0:5,0:2#0:5"), a target that
            // is also a source ("0:1#0:2,0:2#0:3"), or a line mapped to itself ("0:1#0:1").
            Set<Line> test = new TreeSet<>();
            for (Map.Entry<Line, Line> entry : remappingRules.entrySet()) {
                if (!test.add(entry.getKey())) {
                    throw new LockerCreatingException("Repeated line: " + entry.getKey());
                }
                if (!test.add(entry.getValue())) {
                    throw new LockerCreatingException("Repeated line: " + entry.getValue());
                }
            }
            return new Remapping(remappingRules);
        } else {
            return new Remapping(remappingRules);
        }
    }

    /**
     * Распарсить правило.
     */
    private static Line parseRule(String str) throws LockerCreatingException {
        // Both parts must be non-empty digit strings, so "12:3" gives Line(12, 3), while "12",
        // "a:3", "1:2:3" and "-1:3" are rejected.
        String[] s = str.split(":");
        if (s.length != 2) {
            throw new LockerCreatingException("Wrong rule: " + str);
        }
        if (!s[0].matches("\\d+")) {
            throw new LockerCreatingException("Wrong rule: " + str);
        }
        if (!s[1].matches("\\d+")) {
            throw new LockerCreatingException("Wrong rule: " + str);
        }
        return new Line(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
    }
}
