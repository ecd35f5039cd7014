/*
 * Base for a CryptoApi handle bound to one BaseEpp. Every operation calls checkLock first, so once
 * release has run, any further call throws IllegalArgumentException. Release puts the device back
 * to mode 0 and clears its key listener.
 */
package ru.torteza.hdw.dev.epp.impl;

import ru.torteza.hdw.dev.epp.CryptoApi;
import ru.torteza.hdw.dev.epp.CryptoException;
import ru.torteza.hdw.dev.epp.EncryptMode;
import ru.torteza.hdw.dev.epp.KeyTag;
import ru.torteza.hdw.dev.epp.MacMode;

public abstract class BaseCryptoApi implements CryptoApi {
	private final BaseEpp epp;
	/**
	 * Set once by release and never cleared, so a released handle cannot be used again.
	 */
	private boolean isReleased = false;

	public BaseCryptoApi(BaseEpp epp) {
		this.epp = epp;
	}

	@Override
	public byte[] mac(MacMode mode, byte[] data, int macLen) throws CryptoException {
		checkLock();
		if (mode == null) {
			throw new NullPointerException("MacMode is not set");
		}
		if (data == null) {
			throw new NullPointerException("Data is not set");
		}
		return null;
	}

	@Override
	public byte[] mac(byte[] data, int macLen) throws CryptoException {
		checkLock();
		if (data == null) {
			throw new NullPointerException("Data is not set");
		}
		return null;
	}

	@Override
	public byte[] encrypt(EncryptMode mode, byte[] data) throws CryptoException {
		checkLock();
		return null;
	}

	@Override
	public byte[] decrypt(EncryptMode mode, byte[] data) throws CryptoException {
		checkLock();
		return null;
	}

	@Override
	public void loadWorkKey(KeyTag keyTag, byte[] encryptedKey) throws CryptoException {
		checkLock();
	}

	/**
	 * Because checkLock runs first, a second release throws. changeState(0) only records mode 0
	 * and queues the hardware switch on the bus, so the switch itself happens later on the bus
	 * thread.
	 */
	@Override
	public void release() {
		checkLock();
		isReleased = true;
		epp.changeState(0);
		epp.setEppKeyListener(null);
	}

	private void checkLock() {
		if (isReleased) {
			throw new IllegalArgumentException("Control is lost");
		}
	}
}
