/*
 * Offers high-level commands over an RsKitTransport. Each method sends one command to a bus
 * address and turns the reply's data bytes into a result: an info record, an open result or a set
 * of active cell numbers. isReady reports whether the transport's flushPort succeeded.
 */
package ru.torteza.locker2.rskit.api;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class RsKitDevice extends ConnectorHolder<RsKitTransport> {

	public RsKitDevice(SerialPort port, Logger logger) {
		super(new RsKitTransport(port, logger), logger);
	}

	public boolean isReady() {
		return connector.flushPort();
	}

	public RsKitInfo getSerial(int addr) throws IOException {
		byte[] data = connector.sendRequest(addr, RsKit.Cmd.GET_SERIAL);
		byte category = data[0];
		byte type = data[1];
		// The serial text starts at index 2. last counts its bytes up to the first zero byte, or
		// up to the end of the reply when there is no zero byte.
		int last = data.length-2;
		for(int i=2; i<data.length; i++){
			if(data[i]==0){
				last = i-2;
				break;
			}
		}
		String serial = new String(ByteUtil.copyRange(data, 2, last));
		return new RsKitInfo(category, type,serial);
	}
	
	public RsKit.OpenResult openCell(int addr, int cellIdx) throws IOException {
		byte[] data = connector.sendRequest(addr, RsKit.Cmd.OPEN_CELL, ByteUtil.toBytes(cellIdx));
		return RsKit.OpenResult.valueOf(data[0]);
	}

	public SortedSet<Integer> getCellsState(int addr) throws IOException {
		byte[] data = connector.sendRequest(addr, RsKit.Cmd.GET_CELLS_STATE);
		int mask = 0x01;
		SortedSet<Integer> set = new TreeSet<Integer>();
		// Byte b is counted from the end, so the last byte holds cells 0-7. For example, data
		// {0x01, 0x05} gives cells 0 and 2 from 0x05, and cell 8 from 0x01 (b=1), so the set is
		// {0, 2, 8}.
		for(int b=0; b<data.length; b++){
			for(int i=0; i<8; i++){
				if((ByteUtil.toUnsignedInt(data[data.length-b-1]) 
						& (mask << i)) != 0x00){
					set.add(b*8+i);
				}
			}
		}
		return set;
	}

}
