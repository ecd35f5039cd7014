package ru.torteza.locker2.cio20.api;

import java.io.IOException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.serial.SerialPort;

/**
 * CIO-20 device.
 */
public class Cio20Board extends ConnectorHolder<Cio20Protocol> {

    /**
     * Outs name in state reply.
     */
    private String outsName = "outs";
    /**
     * Inputs name in state reply.
     */
    private String inputsName = "inputs";
    /**
     * Outputs name in state reply.
     */
    private String outputsName = "outputs";
    /**
     * Line name in commands.
     */
    private String lineName = "out";


    public Cio20Board(SerialPort port, boolean sens, Logger log) {
        super(new Cio20Protocol(port, log), log);
        // In sens mode both the outs and outputs queries use "locks", and inputs becomes "doors".
        if (sens) {
            outsName = "locks";
            inputsName = "doors";
            outputsName = "locks";
            lineName = "lock";
        }
    }

//
//======================================================================================================
//    Info

    /**
     * Reads serial number of device.
     */
    public int getSerialNumber() throws IOException {
        RequestResult res = connector.sendQuery("sn", "sn=\\d{1,10}");
        // An ERROR reply gives 0; otherwise sendQuery has already removed "sn=", leaving only
        // digits. Ten digits above Integer.MAX_VALUE make parseInt throw NumberFormatException.
        return res.isSuccess() ? Integer.parseInt(res.getData()) : 0;
    }

    /**
     * Reads name of device.
     */
    public String getName() throws IOException {
        RequestResult res = connector.sendQuery("name", ".*");
        // Null when the board answers ERROR.
        return res.getData();
    }

    /**
     * Turn on/off line state autodetection.
     */
    public boolean setAutodetect(boolean on) throws IOException {
        // True only if the board replies OK.
        return connector.sendCommand(on ? "autodetectin_on" : "autodetectin_of");
    }


//
//======================================================================================================
// Outs

    /**
     * List of opened lines.
     */
    public SortedSet<Integer> getOpenLines() throws IOException {
        // Open lines come from the inputs query ("doors" in sens mode), not from the outputs.
        String val = readInputsState();
        return parseLineSet(val);
    }

    /**
     * Reads inputs state.
     */
    private String readInputsState() throws IOException {
        // The reply must be OK, ERROR or a name followed by exactly 20 digits; on ERROR the data
        // is null, and parseLineSet turns that into an IOException.
        RequestResult res = connector.sendQuery(inputsName, "(inputs|locks|doors|outputs)=\\d{20}");
        return res.getData();
    }

    /**
     * Reads outputs state.
     */
    public boolean[] readLockStates() throws IOException {
        RequestResult res = connector.sendQuery(outputsName, "(inputs|locks|doors|outputs)=\\d{20}");
        // The outputs query, read through toBooleans, where '0' means true.
        return toBooleans(res.getData());
    }

    /**
     * Reads set of active outputs.
     */
    public Set<Integer> readOutputSet() throws IOException {
        // Same outputs query as readLockStates, but parsed with parseLineSet, where non-'0' digits
        // count.
        RequestResult res = connector.sendQuery(outputsName, "(inputs|locks|doors|outputs)=\\d{20}");
        return parseLineSet(res.getData());
    }

    /**
     * Turn on/off concrete line.
     */
    public boolean setLine(int line, boolean on) throws IOException {
        checkLineIndex(line);
        return connector.sendCommand(lineName + String.format("%02d", line + 1) + "=" + (on ? "1" : "0"));
    }

    private static void checkLineIndex(int index) {
        // Accepts indexes 0..19, even though the message gives the one-based range.
        if (index < 0 || index > 19) throw new IllegalArgumentException("Out must be in range 1..20");
    }

    /**
     * Converts string representation of lines states to array
     */
    private static boolean[] toBooleans(String data) {
        boolean[] values = new boolean[20];
        for (int i = 0; i < 20; ++i) {
            // For example, "1000…" gives values[0] false and every other value true.
            values[i] = data.charAt(i) == '0';
        }
        return values;
    }

    private static SortedSet<Integer> parseLineSet(String val) throws IOException {
        try {
            SortedSet<Integer> set = new TreeSet<>();
            for (int i = 0; i < 20; ++i) {
                // For example, "00100" followed by fifteen zeros gives {2}; the Throwable catch
                // turns a null or shorter string into an IOException.
                if (val.charAt(i) != '0') set.add(i);
            }
            return set;
        } catch (Throwable ex) {
            throw new IOException("Wrong conversion: " + val, ex);
        }
    }
}
