/*
 * Drives lock-box hardware over Modbus RTU. Each public request method builds a ModbusRequest from
 * a function code, a 4-byte data part and the expected reply length. It passes that request to the
 * inherited connector's sendRequest and wraps the reply's error code and data in a ModbusResult.
 * turnOnCoil goes through writeCoil, and getFreeCellIds goes through readDiscreteInputs and turns
 * the returned bit map into cell numbers. All serial traffic and retries are handled by the
 * ModbusSerialTransport held as connector.
 */
package ru.torteza.locker2.lockerbox.modbus;

import java.io.IOException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

/**
 * Адаптированная реализация интерфейса modbus c протоколом modbus rtu
 */
public class ModbusDevice extends ConnectorHolder<ModbusSerialTransport> {

    public ModbusDevice(SerialPort port, Logger logger) {
        super(new ModbusSerialTransport(port, logger), logger);
    }

    public boolean isConnected() {
        // Reports whatever the transport's flushPort returns; no Modbus request is sent.
        return connector.flushPort();
    }

    public ModbusResult<Void> writeCoil(int deviceAddress, int coil, int value) throws IOException {

        // The reply length 8 is the whole echo frame: address, function, two coil bytes, two value
        // bytes and two CRC bytes. Only the error code of that reply is kept.
        ModbusRequest request = new ModbusRequest(
                deviceAddress,
                5, // write single coil
                ByteUtil.concat(
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(coil, 2),
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(value, 2)
                ),
                8,
                null
        );

        ModbusResponse response = connector.sendRequest(request);

        return new ModbusResult<Void>(response.getErrorCode(), null);
    }

    public ModbusResult<ByteBlock> readDiscreteInputs(int deviceAddress, int address, int count) throws IOException {

        // A reply to function 2 has a variable size. The base is 5 bytes (address, function, byte
        // count and two CRC bytes), plus the count found at reply index 2. For 40 inputs the count
        // is 5, so 10 bytes are read in all.
        ModbusRequest request = new ModbusRequest(
                deviceAddress,
                2, // read discrete inputs
                ByteUtil.concat(
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(address, 2),
                        ByteUtil.BigEndianUtil.toLittleEndianBytes(count, 2)
                ),
                5,
                2
        );

        ModbusResponse response = connector.sendRequest(request);

        if (response.isSuccess()) {
            // The first data byte is the byte count, so it is skipped and only the input bits are
            // wrapped; on failure the data is null.
            return new ModbusResult<ByteBlock>(response.getErrorCode(), ByteUtil.wrapSlice(response.getData(), 1, response.getData().length - 1));
        } else {
            return new ModbusResult<ByteBlock>(response.getErrorCode(), null);
        }
    }

    public ModbusResult<Void> turnOnCoil(int deviceAddress, int coil) throws IOException {
        // 0xFF00 is the Modbus value that switches a single coil on.
        return writeCoil(deviceAddress, coil, 0xFF00);
    }

    public Set<Integer> getFreeCellIds(int deviceAddress) throws IOException {
        // считаем доступные ячейки

        ModbusResult<ByteBlock> result = readDiscreteInputs(deviceAddress, 0, 40);
        // A non-zero error code aborts with IOException rather than returning a partial set.
        if (!result.isSuccess()) {
            throw new IOException("Wrong result code: " + result.getErrorCode());
        }

        SortedSet<Integer> res = new TreeSet<>();

        byte[] data = result.getData().getBytes();

        int r = result.getData().getBytes().length;

        int base = 1;
        // A set bit is skipped and a clear bit adds its index i*8+bit. For example, a first byte
        // of 0x05 (bits 0 and 2 set) yields cells 1, 3, 4, 5, 6 and 7. With 5 data bytes the
        // indexes run 0..39, and the TreeSet keeps them sorted.
        for (int i = 0; i < r; i++) {
            for (int bit = 0; bit < 8; bit++) {
                if ((ByteUtil.toUnsignedInt(data[i]) & (base << bit)) == 0) {
                    res.add(i * 8 + bit);
                }
            }
        }

        return res;
    }

}
