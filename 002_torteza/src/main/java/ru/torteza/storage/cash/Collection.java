/*
 * Pairs the counts removed from a box with a date, as returned by InternalStorage.clear, which
 * passes the emptying date recorded before that call.
 */
package ru.torteza.storage.cash;

import java.util.Date;
import java.util.Map;

import ru.ralriro.currency.Denomination;

/**
 * Money counts and collect time
 */
public class Collection {

	private final Map<Denomination, Integer> counts;

	private final Date lastEmpty;

	public Collection(Map<Denomination, Integer> counts, Date lastEmpty) {
		if (counts == null) {
			// A null map throws IllegalArgumentException here, where the other classes throw
			// NullPointerException.
			throw new IllegalArgumentException("Counts must be specify");
		}
		// Kept as given; InternalStorage passes an unmodifiable view.
		this.counts = counts;
		this.lastEmpty = lastEmpty;
	}

	public Map<Denomination, Integer> getCounts() {
		return counts;
	}

	public Date getLastEmpty() {
		return lastEmpty;
	}

	@Override
	public String toString() {
		return "Collection{" + "counts=" + counts + ", lastEmpty=" + lastEmpty + '}';
	}

}
