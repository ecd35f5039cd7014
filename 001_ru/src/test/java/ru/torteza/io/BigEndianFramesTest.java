/*
 * Sends a frame through each of three protocol clients over a serial port that queues every
 * written byte back for reading, so each client's reader parses what its own writer produced. If a
 * two-byte field were written and read in different byte orders, the echoed frame would fail to
 * parse or would change the returned data. LoopbackPort also keeps the last frame written so that
 * its raw bytes can be checked.
 */
package ru.torteza.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io2.SerialPortChannel;
import ru.torteza.locker2.aa24.api.Command;
import ru.torteza.locker2.aa24.api.Connector;
import ru.torteza.locker2.avangard.modbus.ModbusDevice;
import ru.torteza.pos.pax.PaxCommand;
import ru.torteza.pos.pax.PaxConnector;

/**
 * The two-byte fields that these protocols write big-endian are read back by their own readers
 * from a port that hands every written frame back.
 */
class BigEndianFramesTest {

    @Test
    void framesAreWrittenAsTheirReadersReadThem() throws IOException {
        // One copy: the echoed command frame itself serves as the answer, and its data must come
        // back unchanged.
        LoopbackPort port = new LoopbackPort(1);
        assertArrayEquals(new byte[]{1, 2, 3},
                new Connector(new SerialPortChannel(port)).sendCommand(new Command(1, 0x10, new byte[]{1, 2, 3}, 0x10)));

        // the terminal's ACK and answer are both the frame sent here
        port = new LoopbackPort(2);
        assertArrayEquals(new byte[]{6}, new PaxConnector(new SerialPortChannel(port)).exchange(new PaxCommand(1, 1, new byte[]{6}, null)));

        // a register write is answered with the request itself
        port = new LoopbackPort(1);
        // The four bytes of the written frame starting at index 2 must be 0,3 for the argument 3
        // and 1,2 for 0x0102, which puts the high byte first in each two-byte field.
        assertEquals(0, new ModbusDevice(port, LoggerFactory.getLogger("test")).writeRegisters(1, 3, 0x0102).getErrorCode());
        assertArrayEquals(new byte[]{0, 3, 1, 2}, ByteUtil.copyRange(port.written, 2, 4));
    }

    /**
     * A serial port with no device behind it: write appends copies of each frame to a FIFO that
     * read drains, and open, close, flush and setTimeout do nothing.
     */
    private static class LoopbackPort extends SerialPort {
        private final Deque<Byte> toHost = new ArrayDeque<>();
        private final int copies;
        byte[] written;

        LoopbackPort(int copies) {
            super("loopback");
            this.copies = copies;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public void flush(Flush flush) {
        }

        @Override
        public void setTimeout(int timeout) {
        }

        @Override
        public byte[] read(int count) throws IOException {
            // A reader that asks for more bytes than the echoed frames hold fails at once instead
            // of blocking, and nothing is consumed in that case.
            if (toHost.size() < count) {
                throw new IOException("Timeout");
            }
            byte[] data = new byte[count];
            for (int i = 0; i < count; i++) {
                data[i] = toHost.poll();
            }
            return data;
        }

        @Override
        public void write(byte... frame) {
            // Keeps the caller's array itself, not a copy.
            written = frame;
            // With copies 2 and a 5-byte frame, ten bytes are queued: the frame twice, in order.
            for (int i = 0; i < copies; i++) {
                for (byte b : frame) {
                    toHost.add(b);
                }
            }
        }
    }
}
