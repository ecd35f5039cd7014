/*
 * Contract for setting up a device's keys. The KEY_TYPE values are single bits, so they can be
 * ORed together; MAC with PIN gives 0x5.
 */
package ru.torteza.hdw.dev.epp.init;

import java.io.IOException;

import ru.torteza.hdw.InitException;
import ru.torteza.hdw.dev.epp.KeyTag;

public interface Initializator {
	int KEY_TYPE_MAC = 0x1;
	int KEY_TYPE_ENC = 0x2;
	int KEY_TYPE_PIN = 0x4;
	

	String getInfo() throws IOException;

	void clear() throws IOException, InitException;

	void loadUid() throws IOException, InitException;

	byte[] loadMasterKey(KeyTag keyTag, byte[] key, byte[] keysBlock, boolean setDefaultWorkKeys) throws IOException, InitException;

	byte[] loadWorkKey(KeyTag keyTag, byte[] key) throws IOException, InitException;

	byte[] getKcv(int keyType) throws IOException, InitException;

	ManualKeyInApi getManualKeyInApi();
	
}
