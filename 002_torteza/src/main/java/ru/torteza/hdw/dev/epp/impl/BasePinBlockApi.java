/*
 * Release handle bound to one BaseEpp. The first release clears the key listener and returns the
 * device to mode 0; a second call throws.
 */
package ru.torteza.hdw.dev.epp.impl;

import ru.torteza.hdw.dev.epp.ReleaseApi;

public class BasePinBlockApi implements ReleaseApi {
	private final BaseEpp epp;
	private boolean isReleased = false;

	public BasePinBlockApi(BaseEpp epp) {
		this.epp = epp;
	}

	@Override
	public void release() {
		if (isReleased) {
			throw new IllegalArgumentException("Control is lost");
		}
		isReleased = true;
		epp.setEppKeyListener(null);
		epp.changeState(0);
	}
}
