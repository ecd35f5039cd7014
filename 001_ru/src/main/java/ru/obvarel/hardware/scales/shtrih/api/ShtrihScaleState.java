/*
 * Immutable value pairing the scale's flag word with the raw weight from one state answer. equals
 * and hashCode cover both fields, so two answers with the same flags and weight compare equal.
 */
package ru.obvarel.hardware.scales.shtrih.api;

import java.util.Objects;

/**
 * Answer to the state command: the flag word and the raw weight.
 */
public class ShtrihScaleState {

	private final ShtrihFlags flags;
	/**
	 * Raw reading as the device reports it; no scaling or unit is applied here.
	 */
	private final int weight;

	public ShtrihScaleState(ShtrihFlags flags, int weight) {
		this.flags = flags;
		this.weight = weight;
	}

	public ShtrihFlags getFlags() {
		return flags;
	}

	public int getWeight() {
		return weight;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class is compared, so an instance of a subclass never equals this type.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		ShtrihScaleState that = (ShtrihScaleState) o;
		return (weight == that.weight) && Objects.equals(flags, that.flags);
	}

	@Override
	public int hashCode() {
		return Objects.hash(flags, weight);
	}

	@Override
	public String toString() {
		return "ShtrihScaleState{" + "flags=" + flags + ", weight=" + weight + '}';
	}
}
