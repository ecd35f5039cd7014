/*
 * Snapshot built from a Status that wraps its flags, its short flags and the transport state each
 * in a BitMask. Two snapshots compare equal only when all three masks do.
 */
package ru.torteza.hardware.kkm.umka;

import java.util.Objects;

import ru.torteza.hdw.BitMask;

class KkmState {
	/**
	 * Has no getter and is used only in equals, hashCode and toString.
	 */
	private final BitMask state;
	private final BitMask shortState;
	private final BitMask ofdState;

	KkmState(Status status) {
		state = new BitMask(KkmState.class, "st", status.getFlags());
		shortState = new BitMask(KkmState.class, "sst", status.getShortFlags());
		// When the state block or its transport part is missing, the third mask falls back to 0
		// instead of failing.
		if (status.getFnState() != null && status.getFnState().getTransport() != null) {
			ofdState = new BitMask(KkmState.class, "ofd", status.getFnState().getTransport().getState());
		} else {
			ofdState = new BitMask(KkmState.class, "ofd", 0);
		}
	}

	BitMask getShortState() {
		return shortState;
	}

	BitMask getOfdState() {
		return ofdState;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KkmState kkmState = (KkmState) o;
		return Objects.equals(state, kkmState.state) &&
				Objects.equals(shortState, kkmState.shortState) &&
				Objects.equals(ofdState, kkmState.ofdState);
	}

	@Override
	public int hashCode() {
		return Objects.hash(state, shortState, ofdState);
	}

	@Override
	public String toString() {
		return "KkmState{" +
				"state=" + state +
				", shortState=" + shortState +
				", ofdState=" + ofdState +
				'}';
	}
}
