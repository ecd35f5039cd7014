/*
 * Immutable value for one scale reading: whether it is stable and its weight as an int. Equality
 * and the hash code use both fields, and AbstractScalesDriver relies on this to drop repeated
 * readings, so two events with the same stability and weight count as one.
 */
package ru.obvarel.hardware.scales;

import java.io.Serializable;
import java.util.Objects;

import proguard.annotation.Keep;

/**
 * Событие для сообщения текущего состояния весов.
 */

@Keep
public class WeighingEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean stable;
	private final int     weight;

	public WeighingEvent(boolean stable, int grams) {
		this.stable = stable;
		this.weight = grams;
	}

	public boolean isStable() {
		return stable;
	}

	public int getWeight() {
		return weight;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)  {
          return true;
      }
		if ((o == null) || (getClass() != o.getClass() )) {
          return false;
      }
		WeighingEvent that = (WeighingEvent)o;
		return (stable == that.stable) && (weight == that.weight);
	}

	@Override
	public int hashCode() {
		return Objects.hash(stable,weight);
	}

	@Override
	public String toString() {
		return "WeighingEvent{" + "stable=" + stable + ", weight=" + weight + '}';
	}
}
