/*
 * Maps each device command to a two-letter code sent through Connector and turns the replies into
 * values. RF and AP expect a reply echoed as SF whose data is hexadecimal text, which is parsed
 * into a Status. The other commands expect no reply data, so Connector hands back one ACK byte and
 * the returned int is 6. Failures surface as IOException once Connector's retries run out.
 */
package ru.torteza.hardware.cvd.crt570;

import java.io.IOException;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class Protocol {
    private static final byte[] cmdDC = new byte[] {'D', 'C'};
    private static final byte[] cmdCP = new byte[] {'C', 'P'};
    private static final byte[] cmdRF = new byte[] {'R', 'F'};
    private static final byte[] cmdAP = new byte[] {'A', 'P'};
    private static final byte[] cmdRS = new byte[] {'R', 'S'};
    private static final byte[] cmdFC = new byte[] {'F', 'C'};
    private static final byte[] cmdIN = new byte[] {'I', 'N'};
    private static final byte[] cmdSI = new byte[] {'S', 'I'};
    private static final byte[] cmdSF = new byte[] {'S', 'F'};
    private static final byte[] cmdBI = new byte[] {'B', 'I'};

    private final SerialPort port;
    private final Connector connector;

    public Protocol(SerialPort port, Integer address) {
        if (port == null) throw new IllegalArgumentException("SerialPort is null");
        this.port = port;
        connector = new Connector(port, address);
    }

    public int readDC() throws IOException {
        byte[] response = connector.sendCommand(cmdDC, null);
        return response[0];
    }

    public int readCP() throws IOException {
        byte[] response = connector.sendCommand(cmdCP, null);
        return response[0];
    }

    public Status readRF() throws IOException {
        byte[] response = connector.sendCommand(cmdRF, cmdSF);
        // For example, reply data "0204" parses to 0x0204, giving state 4 with bit 512 set.
        return new Status(Short.parseShort(new String(response), 16));
    }

    public Status readAP() throws IOException {
        byte[] response = connector.sendCommand(cmdAP, cmdSF);
        return new Status(Short.parseShort(new String(response), 16));
    }

    public int readRS() throws IOException {
        byte[] response = connector.sendCommand(cmdRS, null);
        return response[0];
    }

    public int sendPosition(DispensePosition position) throws IOException {
        // Take is sent as the DC command with no data rather than as FC with its code.
        if (position == DispensePosition.Take) {
            return readDC();
        }

        // The position code travels as the single FC data byte, so Grab sends 0x31.
        byte[] response = connector.sendCommandWithData(
            cmdFC,
            new byte[] {ByteUtil.toByte(position.getCode())},
            null);

        return response[0];
    }

    public int sendInsertAction(InsertAction action) throws IOException {
        byte[] response = connector.sendCommandWithData(cmdIN, new byte[] {(byte) action.getCode()}, null);
        return response[0];
    }

    /**
     * openConnection must come before any command; closeConnection closes the port only when it is
     * open.
     */
    public void openConnection() throws IOException {
        connector.open();
    }

    public void closeConnection() {
        connector.close();
    }

    public Connector getConnector() {
        return connector;
    }
}
