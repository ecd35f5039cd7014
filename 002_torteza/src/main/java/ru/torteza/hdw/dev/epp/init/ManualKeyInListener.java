/*
 * Reports how manual key entry ends: onSuccess with the entered result, or onError with a code.
 * BaseManualKeyInHandler also sends 7.
 */
package ru.torteza.hdw.dev.epp.init;

public interface ManualKeyInListener {
	public static final int ERROR_TIMEOUT = 0x01;
	public static final int ERROR_CANCEL = 0x002;
	
	public static final int ERROR_AUTH = 0x03;		
	public static final int ERROR_IO = 0x04;
	public static final int ERROR_EXTERNAL_CANCEL = 0x05;
	public static final int ERROR_COMMON = 0xA;

	
	public void onError(int code);
	
	public void onSuccess(byte[] componentEntryResult);
	
}
