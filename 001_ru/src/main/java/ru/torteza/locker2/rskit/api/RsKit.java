/*
 * Command codes with their timeouts, and result codes for opening a cell, shared by the device and
 * transport classes.
 */
package ru.torteza.locker2.rskit.api;

import ru.torteza.io.ByteUtil;

public final class RsKit {

	public enum Cmd {
		GET_SERIAL(1, 100),
		OPEN_CELL(2, 4000),
		GET_CELLS_STATE(3, 100);
		private byte value;
		private int timeout;

		private Cmd(int value, int timeout) {
			this.value = ByteUtil.toByte(value);
			this.timeout = timeout;
		}

		public byte getValue() {
			return value;
		}

		public int getTimeout() {
			return timeout;
		}
	}

	public enum OpenResult {
		SUCCESS(0), ERROR_TIMEOUT(1), ERROR_WRONG_CELL_ID(8), ERROR_DEVICE(9), ERROR_UNKNOWN(-99);
		private int value;

		private OpenResult(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
		/**
		 * Compares each code with the byte read as unsigned (0..255). Because ERROR_UNKNOWN's -99
		 * can never match, it is returned only as the fallback.
		 */
		public static OpenResult valueOf(byte operationResult){
			for(OpenResult or : OpenResult.values()){
				if(or.value == ByteUtil.toUnsignedInt(operationResult)){
					return or;
				}
			}
			return OpenResult.ERROR_UNKNOWN;
		}
		
	}
	
}
