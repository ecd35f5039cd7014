/*
 * Derives operability from the device state: a box is operable only when getState returns a
 * non-null state whose code is BoxState.STATE_OK, and a null state counts as not operable.
 */
package ru.torteza.storage.cash;

import ru.torteza.hdw.dev.cashdisp.BoxState;

public abstract class SimplePhysicalBox implements PhysicalBox {

	@Override
	public boolean isOpearable() {
		BoxState boxState = getState();
		if (boxState == null) {
			return false;
		}
		return boxState.getState() == BoxState.STATE_OK;
	}

}
