/*
 * Builds and runs each device command. Every method calls Exchanger.exchange with a command
 * character, optional data and a reply timeout, then hands the returned payload to a Command whose
 * parseResponse decodes it. The exchange runs while the Command is being constructed, so all
 * serial I/O and retries finish before execute, which only reads the code byte and parses. Numbers
 * in payloads are either single bytes offset by 32 or pairs of digit characters handled by
 * readTwoDigits and writeTwoDigits. Lcdm4000Device and Searcher call the inherited open before any
 * command.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

class Commands extends PortOpener {

    private final static ResourceBundle bundle = ResourceBundle.getBundle(Commands.class.getPackage().getName() + ".messages");
    private final Exchanger exchanger;

    public Commands(SerialPort port, Logger log) {
        super(port);
        this.exchanger = new Exchanger(port, log);
    }

    public CommandResult<String> getRomVersion() throws IOException {
        // The timeout is 4000 ms. After the code byte come four characters that parseRomVersion
        // joins as two pairs, so '1','2','0','5' become "12.05".
        return new Command<String>("getRomVersion", exchanger.exchange('q', new byte[]{}, 4000)) {
            
            protected String parseRomVersion(byte[] response) throws IOException {
                return new String(response, 1, 2) + "." + new String(response, 3, 2);
            }

            @Override
            protected String parseResponse(byte[] data) throws IOException {
                return parseRomVersion(data);
            }
        }.execute();
    }

    public CommandResult<DeviceStatus> getStatus() throws IOException {
        // The payload holds the code byte, a device status byte at index 1, then four bytes per
        // cassette. It needs at least 18 bytes, or parseStatus throws
        // ArrayIndexOutOfBoundsException.
        return new Command<DeviceStatus>("getStatus", exchanger.exchange('P', null, 2000)) {
            
            protected DeviceStatus parseStatus(byte[] response) {
                CassetteState[] cassetteStatuses = new CassetteState[4];
                for (int i = 0; i < 4; i++) {
                    // Cassette i reads indices 2+4i to 5+4i: the raw first byte, a flag that is
                    // true for any character above '0', and two values offset by 32. Cassette 3
                    // reads indices 14 to 17.
                    cassetteStatuses[i] = new CassetteState(
                            response[i * 4 + 2],
                            response[i * 4 + 3] > '0',
                            ByteUtil.toUnsignedInt(response[i * 4 + 4]) - 32,
                            ByteUtil.toUnsignedInt(response[i * 4 + 5]) - 32
                    );
                }
                return new DeviceStatus(response[1], cassetteStatuses);
            }

            @Override
            protected DeviceStatus parseResponse(byte[] data) throws IOException {
                return parseStatus(data);
            }
        }.execute();
    }

    public CommandResult<List<Integer>> getBillLength() throws IOException {
        // Four two-character values follow the code byte at offsets 1, 3, 5 and 7. getBillOpacity
        // uses the same layout.
        return new Command<List<Integer>>("getBillLength", exchanger.exchange('_', null, 2000)) {
            
            protected List<Integer> parseLengths(byte[] response) {
                List<Integer> lengths = new LinkedList<>();
                for (int i = 0; i < 4; i++) {
                    lengths.add(readTwoDigits(response, i * 2 + 1));
                }
                return lengths;
            }

            @Override
            protected List<Integer> parseResponse(byte[] data) throws IOException {
                return parseLengths(data);
            }
        }.execute();
    }

    /**
     * Each value must be 0..255, or writeTwoDigits throws before anything is sent. The reply
     * carries only a code, so the data is null.
     */
    public CommandResult<Void> setBillLength(int len0, int len1, int len2, int len3) throws IOException {
        byte[] data = new byte[8];
        writeTwoDigits(len0, data, 0);
        writeTwoDigits(len1, data, 2);
        writeTwoDigits(len2, data, 4);
        writeTwoDigits(len3, data, 6);
        return new Command<Void>("setBillLength", exchanger.exchange('^', data, 2000)).execute();
    }

    public CommandResult<List<Integer>> getBillOpacity() throws IOException {
        return new Command<List<Integer>>("getBillOpacity", exchanger.exchange('[', null, 2000)) {
            
            protected List<Integer> parseLengths(byte[] response) {
                List<Integer> lengths = new LinkedList<>();
                for (int i = 0; i < 4; i++) {
                    lengths.add(readTwoDigits(response, i * 2 + 1));
                }
                return lengths;
            }

            @Override
            protected List<Integer> parseResponse(byte[] data) throws IOException {
                return parseLengths(data);
            }
        }.execute();
    }

    public CommandResult<Void> setBillOpacity(int opacity0, int opacity1, int opacity2, int opacity3) throws IOException {
        byte[] data = new byte[8];
        writeTwoDigits(opacity0, data, 0);
        writeTwoDigits(opacity1, data, 2);
        writeTwoDigits(opacity2, data, 4);
        writeTwoDigits(opacity3, data, 6);
        return new Command<Void>("setBillOpacity", exchanger.exchange('Z', data, 2000)).execute();
    }

    public CommandResult<BoxesDispense> makePurge() throws IOException {
        // Allows 10 s for the reply. The byte at index 1 is skipped, and each cassette then takes
        // three bytes.
        return new Command<BoxesDispense>("makePurge", exchanger.exchange('Q', null, 10000)) {
            
            protected BoxesDispense parsePurge(byte[] response) {
                CassetteDispense[] dispenses = new CassetteDispense[4];
                for (int i = 0; i < 4; i++) {
                    // Cassette i reads indices 2+3i to 4+3i: two values offset by 32 and a flag
                    // that is true when the third character is above '0'. The payload therefore
                    // needs at least 14 bytes.
                    dispenses[i] = new CassetteDispense(
                            ByteUtil.toUnsignedInt(response[i * 3 + 2]) - 32,
                            ByteUtil.toUnsignedInt(response[i * 3 + 3]) - 32,
                            ByteUtil.toUnsignedInt(response[i * 3 + 4]) > '0'
                    );
                }
                return new BoxesDispense(dispenses);
            }

            @Override
            protected BoxesDispense parseResponse(byte[] data) throws IOException {
                return parsePurge(data);
            }
        }.execute();
    }

    public CommandResult<BoxesDispense> makeDispense(int cnt0, int cnt1, int cnt2, int cnt3) throws IOException {
        // These range checks run before any I/O, so bad counts never reach the port.
        if (cnt0 < 0) throw new IllegalArgumentException("Wrong cnt1: " + cnt0);
        if (cnt1 < 0) throw new IllegalArgumentException("Wrong cnt2: " + cnt1);
        if (cnt2 < 0) throw new IllegalArgumentException("Wrong cnt3: " + cnt2);
        if (cnt3 < 0) throw new IllegalArgumentException("Wrong cnt4: " + cnt3);
        int overallCount = cnt0 + cnt1 + cnt2 + cnt3;
        if (overallCount < 1 || overallCount > 100) {
            throw new IllegalArgumentException("Total count must be in range 1..100");
        }

        // The 15 bytes are four counts offset by 32, then eleven spaces (0x20), which mean zero in
        // the same encoding. Counts 3,0,2,0 give 0x23 0x20 0x22 0x20 followed by the padding.
        byte[] data = new byte[15];
        data[0] = ByteUtil.toByte(cnt0 + 32);
        data[1] = ByteUtil.toByte(cnt1 + 32);
        data[2] = ByteUtil.toByte(cnt2 + 32);
        data[3] = ByteUtil.toByte(cnt3 + 32);
        for (int i = 4; i < 15; i++) {
            data[i] = 0x20;
        }
        // Allows up to 60 s per attempt for the device to count out notes before it replies.
        byte[] response = exchanger.exchange('R', data, 60000);
        // Decoded inline with the makePurge layout instead of through Command, with the code taken
        // from the first byte minus 32 in the same way.
        CassetteDispense[] dispensers = new CassetteDispense[4];
        for (int i = 0; i < 4; i++) {
            dispensers[i] = new CassetteDispense(
                    ByteUtil.toUnsignedInt(response[i * 3 + 2]) - 32,
                    ByteUtil.toUnsignedInt(response[i * 3 + 3]) - 32,
                    ByteUtil.toUnsignedInt(response[i * 3 + 4]) > '0'
            );
        }
        return new CommandResult<BoxesDispense>("makeDispense", ByteUtil.toUnsignedInt(response[0]) - 32, new BoxesDispense(dispensers));
    }

    /**
     * Reads two characters as high and low nibbles offset from '0', so '9','6' give 9*16+6 = 150,
     * and ':' stands for nibble 10.
     */
    static int readTwoDigits(byte[] data, int index) {
        return ((ByteUtil.toUnsignedInt(data[index]) - '0') << 4) + (ByteUtil.toUnsignedInt(data[index + 1]) - '0');
    }

    /**
     * Inverse of readTwoDigits: 150 (0x96) becomes '9','6' and 60 (0x3C) becomes '3','<'. Values
     * outside 0..255 are rejected because they do not fit in two nibbles.
     */
    static void writeTwoDigits(int value, byte[] data, int index) {
        if (value < 0 || value > 0xFF) throw new IllegalArgumentException("Wrong value: " + value);
        data[index] = ByteUtil.toByte(((value & 240) >> 4) + '0');
        data[index + 1] = ByteUtil.toByte((value & 15) + '0');
    }

    /**
     * With a single attempt, a port with no device costs one timeout per query and no 300 ms
     * pauses.
     */
    public void useSingleAttempt() {
        exchanger.setRetries(1);
    }
}
