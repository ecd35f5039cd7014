/*
 * Computes the one-byte frame checksum from two 256-entry tables built once in the static
 * initializer; Atol3Protocol uses compute both to sign outgoing frames and to check incoming ones.
 */
package ru.torteza.hdw.proto.atol3;

import ru.torteza.io.ByteUtil;

final class Crc8 {

	private static final byte[] crcTable = new byte[256];
	private static final byte[] reversedCrcTable = new byte[256];
	static {
		for (int i = 0; i < 256; i++) {
			int value = i;
			int genValue = 0;
			for(int j = 0; j < 8; j++){
				// Each crcTable entry runs eight shift steps on its index, xoring with 0x18 and
				// setting the top bit whenever the low bits differ.
				if (((value ^ genValue)&1) == 1) {
					genValue = (genValue ^ 0x18) >> 1;
					genValue |= 0x80;
				} else {
					genValue = genValue >> 1;
				}
				value >>= 1;
			}
			crcTable[i] = (byte) genValue;
			reversedCrcTable[i] = reverseBits(i);
		}
	}

	public static int compute(byte[] data, int offset, int size, int initialValue) {
		int value = initialValue;
		for(int i = 0; i < size; i++) {
			// Each input byte is bit-reversed before the lookup, and the final register is
			// reversed again.
			value = crcTable[(value ^ reversedCrcTable[ByteUtil.toUnsignedInt(data[i + offset])]) & 0xFF];
		}
		return ByteUtil.toUnsignedInt(reversedCrcTable[value & 0xFF]);
	}

	/**
	 * Mirrors the eight low bits, e.g. 0x06 becomes 0x60.
	 */
	private static byte reverseBits(int data){
		int ret = 0;
		int bitToTest = 1;
		int bitToSet = 0x80;
		for (int i = 0; i< 8; i++){
            if ((data & bitToTest) != 0)
                ret |= bitToSet;
            bitToTest <<= 1;
			bitToSet >>= 1;
		}
		return ByteUtil.toByte(ret);
	}
}
