/*
 * Describes manual key entry on a device. The LEN constants are single bits, so several lengths
 * fit in one int; 8 and 16 characters together give 0x3.
 */
package ru.torteza.hdw.dev.epp.init;

public interface ManualKeyInApi {
	
	public static final int LEN_8_CHARACTER = 0x1;
	public static final int LEN_16_CHARACTER = 0x2;
	public static final int LEN_24_CHARACTER = 0x4;		
	public static final int LEN_32_CHARACTER = 0x8;		
	public static final int LEN_40_CHARACTER = 0x10;
	public static final int LEN_48_CHARACTER = 0x20;
	
	public ManualKeyInHandler getManualKeyInHandler();
	
	public int getAvailableKeyLen();
	
	public String getInstruction();

	public boolean isUsePassword();

	
}
