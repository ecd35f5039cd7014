/*
 * Runs one framed request/reply exchange over the serial port and retries on failure. The device
 * first answers a request with ACK or NACK. After ACK a reply frame follows, which is checked for
 * the same command byte and a valid XOR checksum before ACK is sent back. Only the bytes between
 * the command byte and ETX are returned, and Commands can lower the shared retry count.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.StartSequenceParser;
import ru.torteza.io.StopByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class Exchanger {
    private final static Set<Byte> controlCodes = new HashSet<Byte>();
    private final SerialPort port;
    private final Logger log;
    /**
     * Number of attempts per exchange. timeout bounds the wait for ACK/NACK, while each call
     * supplies its own wait for the reply frame.
     */
    private int retries = 3;
    private int timeout = 2000;

    static {
        controlCodes.add((byte) 0x06);  // ACK
        controlCodes.add((byte) 0x15);  // NACK
    }

    public Exchanger(SerialPort port, Logger log) {
        this.port = port;
        this.log = log;
    }

    private static byte[] buildFrame(int command, int address, byte[] data) {
        // The frame is EOT, address, STX, command, data, ETX, BCC, so an empty request is 6 bytes
        // and the 15-byte dispense request makes 21.
        byte[] packet = new byte[6 + (data == null ? 0 : data.length)];
        packet[0] = 0x04;
        packet[1] = ByteUtil.toByte(address);
        packet[2] = 0x02;
        packet[3] = ByteUtil.toByte(command);
        if (data != null) System.arraycopy(data, 0, packet, 4, data.length);
        packet[packet.length - 2] = 0x03;
        // The checksum skips the last slot. For 'P' at address 0x30 it is 0x04^0x30^0x02^0x50^0x03
        // = 0x65.
        packet[packet.length - 1] = checksum(packet);
        return packet;
    }

    private static byte checksum(byte[] data) {
        int result = 0;
        // XOR of every byte except the last, so the same method can check a received frame whose
        // last byte is its BCC.
        for (int i = 0; i < data.length - 1; i++) result = result ^ ByteUtil.toUnsignedInt(data[i]);
        return ByteUtil.toByte(result);
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public byte[] exchange(int command, byte[] data, int respTimeout) throws IOException {
        IOException exception = null;
        byte[] request = buildFrame(command, 0x30, data);
        for (int i = 0; i < retries; i++) {
            try {
                //send request
                log.debug(">>{}", ByteUtil.toHex(request));
                // Flushing before each attempt drops leftovers from an earlier failed exchange.
                port.flush(Flush.RxTx);
                port.setTimeout(timeout);
                port.write(request);
                //wait for ACK/NACK
                byte[] response = port.read(new StartByteParser(controlCodes, 1));
                port.setTimeout(respTimeout);
                if (response[0] == 0x06) {
                    log.debug("");
                    //get data
                    byte[] header = port.read(new StartSequenceParser(new byte[]{}, 3));
                    byte[] body = port.read(new StopByteParser((byte) 0x3)); //ETX
                    byte[] tail = port.read(1); //BCC
                    byte[] reply = ByteUtil.concat(new byte[][]{header, body, tail});
                    log.debug("<< {}", ByteUtil.toHex(reply));
                    if (request[3] != reply[3]) {
                        throw new IOException("Get answer from another command: " + ByteUtil.toHex(reply));
                    }
                    int receiverBcc = ByteUtil.toUnsignedInt(reply[reply.length - 1]);
                    if (receiverBcc == ByteUtil.toUnsignedInt(checksum(reply))) {
                        //Success
                        log.debug("");
                        port.write((byte) 0x06); //ACK
                        // Any byte the device sends after this ACK is read here and only logged.
                        byte[] data3 = port.tryRead(1);
                        log.debug("<< {}", ByteUtil.toHex(data3));
                        // Strips the four leading bytes and the ETX plus BCC, so a 10-byte reply
                        // yields a 4-byte payload whose first byte is the result code.
                        byte[] result = new byte[reply.length - 6];
                        System.arraycopy(reply, 4, result, 0, reply.length - 6);
                        log.debug("<|{}, len={}->({})", ByteUtil.toHex(result), result.length, new String(result));
                        return result;
                    } else {
                        //BCC error
                        log.error("BCC is wrong");
                        log.debug("");
                        // A bad checksum is NACKed and the loop retries at once, without the pause
                        // and flush that thrown errors get.
                        port.write((byte) 0x15); //NACK
                        exception = new IOException("BCC is wrong: " + ByteUtil.toHex(reply));
                    }
                } else if (response[0] == 0x15) {
                    log.error("");
                    // Turning NACK into an exception sends it down the pause-and-flush retry path.
                    throw new IOException("");
                }
                //repeat exchange
            } catch (IOException ioe) {
                log.error("I/O error " + ioe.getMessage());
                exception = ioe;
                if (i < retries - 1) {
                    try {
                        //wait
                        Thread.sleep(300);
                    } catch (InterruptedException e1) {
                        // Restores the interrupt flag and carries on with the retry.
                        Thread.currentThread().interrupt();
                    }
                    port.flush(Flush.RxTx);
                }
            }

        }
        // The last failure becomes the cause. With retries at 0 or less the loop never runs and
        // the cause is null.
        throw new IOException("Can't send command is " + retries + " attempts", exception);
    }
}
