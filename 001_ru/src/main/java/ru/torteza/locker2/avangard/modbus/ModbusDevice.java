/*
 * Reads and writes device registers over a serial bus through a ModbusTransport, and turns a
 * 24-byte register read into the set of lines whose bits are set. Each call builds a ModbusRequest
 * and passes it to the transport's sendRequest, which writes the frame and returns a
 * ModbusResponse. The response's error code, and on reads its data, are wrapped in a ModbusResult
 * for the caller.
 */
package ru.torteza.locker2.avangard.modbus;

import java.io.IOException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class ModbusDevice extends ConnectorHolder<ModbusTransport> {

    public ModbusDevice(SerialPort port, Logger logger) {
        super(new ModbusTransport(port, logger), logger);
    }

    public boolean isConnected() {
        // Returns whatever the transport's flushPort reports; no request is sent.
        return this.connector.flushPort();
    }

    public ModbusResult<Void> writeRegisters(final int device_address, final int address, final int data) throws IOException {
        // Function 6 with two 2-byte fields, register address then value. An expected reply of 8
        // bytes and no length byte means the transport reads 8 - 5 = 3 bytes after its header.
        ModbusResponse response = this.connector.sendRequest(new ModbusRequest(device_address, 6,
                ByteUtil.concat(new byte[][]{
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(address, 2),
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(data, 2)}),
                8, null));
        return new ModbusResult<>(response.getErrorCode(), null);
    }

    public ModbusResult<ByteBlock> readRegisters(final int device_address, final int address, final int len) throws IOException {
        // Function 2 with address and count. The reply length is 5 plus the byte found at header
        // index 2.
        ModbusResponse response = this.connector.sendRequest(new ModbusRequest(device_address, 2,
                ByteUtil.concat(new byte[][]{
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(address, 2),
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(len, 2)}),
                5, 2));
        if (response.isSuccess()) {
            // On success the first byte of the response data is skipped before wrapping.
            return new ModbusResult<>(response.getErrorCode(), ByteUtil.wrapSlice(response.getData(), 1, response.getData().length - 1));
        } else {
            return new ModbusResult<>(response.getErrorCode(), null);
        }
    }

    public ModbusResult<Void> writeSettings(final int device_address, final int port) throws IOException {
        // The board number becomes 254 - device_address and the register is port + 14; the value
        // 0x20a is written as is.
        return writeRegisters(254 - device_address, port + 14, 0x20a);
    }


    public Set<Integer> getActiveLines(final int board) throws IOException {
        ModbusResult<ByteBlock> result = readRegisters(254 - board, 0, 24);
        if (result.isSuccess()) {
            SortedSet<Integer> set = new TreeSet<>();
            byte[] data = result.getData().getBytes();

            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < 8; j++) {
                    int mask = 1 << j;
                    if ((ByteUtil.toUnsignedInt(data[i]) & mask) != 0) {
                        set.add(i * 8 + j);
                    }
                }
            }

            return set;
        } else {
            // A non-zero error code is thrown here rather than returned.
            throw new IOException("Wrong result code: " + result.getErrorCode());
        }
    }
}
