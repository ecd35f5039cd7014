/*
 * Frames a request as 0x55, address, command, data length, data and an XOR checksum. It writes the
 * frame to the serial port, then reads the reply and checks its checksum, address and command
 * before returning the data bytes. Failed attempts are retried with a 250 ms pause. retryCount
 * starts at 5 and drops to 1 once init runs.
 */
package ru.torteza.locker2.rskit.api;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.SerialPort;

class RsKitTransport extends SerialConnector {

	private int retryCount = 5;

	RsKitTransport(SerialPort port, Logger logger) {
		super(port, logger);
	}

	byte[] sendRequest(int addr, RsKit.Cmd cmd, byte... data) throws IOException {
		byte[] request = buildFrame(addr, cmd, data);
		logger.trace("Request: {}", ByteUtil.toHex(request));
		IOException last = null;
		// The timeout comes from the command, so OPEN_CELL waits longer than the query commands.
		// It is set once and covers all attempts.
		port.setTimeout(cmd.getTimeout());
		for (int i = 0; i < retryCount; i++) {
			try {
				port.write(request);
				return readResponse(addr, cmd);
			} catch (IOException ex) {
				last = ex;
				// Only the final attempt logs and rethrows. If the pause is interrupted, the
				// interrupt flag is restored and the next attempt still runs.
				if (i == (retryCount - 1)) {
					logger.error(ex.getMessage());
					throw ex;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		throw last;
	}

	byte[] readResponse(int addr, RsKit.Cmd cmd) throws IOException {
		// The code below indexes the 4-byte head as start byte, address, command and data length.
		byte[] head = port.read(new StartByteParser((byte) 0x55, 4));
		int dataLen = ByteUtil.toUnsignedInt(head[3]);
		// A zero length is rejected, so every accepted reply has at least one data byte, which
		// RsKitDevice relies on when it reads data[0].
		if(dataLen<=0){
			throw new IOException("Wrong head: "+ByteUtil.toHex(head));
		}
		byte[] data = port.read(dataLen);
		int origLrc = port.readByte();
		String rawData = ByteUtil.toHex(ByteUtil.concat(head, data, ByteUtil.toBytes(origLrc)));
		
		logger.trace("Response: {}", rawData);
		
		// The checksum covers the head without its start byte, plus the data. For example, address
		// 0x01, command 0x03, length 0x01 and data 0x05 give 0x01^0x03^0x01^0x05 = 0x06.
		int lrc = ByteUtil.toUnsignedInt(calculateLrc(ByteUtil.concat(ByteUtil.copyFrom(head, 1), data)));
		if (origLrc != lrc) {
			throw new IOException("Wrong LRC. Expected='" + ByteUtil.formatHexInts(lrc) + "', actual='" + ByteUtil.formatHexInts(origLrc) + "'. FullData="
					+ rawData);
		}
		if (head[1] != ByteUtil.toByte(addr)) {
			throw new IOException("Wrong address. Expected='" + ByteUtil.formatHexInts(addr) + "', actual='" + ByteUtil.toHex(head[1]) + "'");
		}
		if (head[2] != cmd.getValue()) {
			throw new IOException("Wrong command. Expected='" + ByteUtil.toHex(cmd.getValue()) + "', actual='" + ByteUtil.toHex(head[2]) + "'");
		}
		return data;
	}

	static byte[] buildFrame(int addr, RsKit.Cmd cmd, byte... data) {
		if (data == null) {
			throw new IllegalArgumentException("Data is null");
		}
		byte[] frame = new byte[5 + data.length];
		int idx = 0;
		frame[idx++] = 0x55;
		frame[idx++] = ByteUtil.toByte(addr);
		frame[idx++] = cmd.getValue();
		frame[idx++] = ByteUtil.toByte(data.length);
		if (data.length > 0) {
			System.arraycopy(data, 0, frame, idx, data.length);
		}
		// The checksum is taken over the same fields placed in the frame after the start byte:
		// address, command, length and data.
		frame[frame.length - 1] = ByteUtil.toByte(calculateLrc(ByteUtil.concat(ByteUtil.toBytes(addr, cmd.getValue(), data.length), data)));
		return frame;
	}

	/**
	 * XORs all bytes together, so an empty array yields 0.
	 */
	static byte calculateLrc(byte[] data) {
		byte lrc = 0;
		for (byte val : data) {
			lrc ^= val;
		}
		return lrc;
	}

	@Override
	protected void init() {
		retryCount = 1;
	}

}
