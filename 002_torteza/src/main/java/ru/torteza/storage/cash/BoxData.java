/*
 * Holds one box's persisted state: its counts per denomination plus the last empty and last refill
 * dates, where null means the event never happened. The references are final, but InternalStorage
 * changes the counts map in place for add, remove and transfer.
 */
package ru.torteza.storage.cash;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;

class BoxData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared, not copied: the constructor keeps the caller's map, and getCounts returns that same
	 * map.
	 */
	private final Map<Denomination, Integer> counts;

	private final Date lastEmpty;

	private final Date lastRefill;

	/**
	 * Describes a box with no history: no counts and both dates null.
	 */
	public BoxData() {
		this.counts = new HashMap<>();
		this.lastEmpty = null;
		this.lastRefill = null;
	}

	public BoxData(Map<Denomination, Integer> counts, Date lastEmpty, Date lastRefill) {
		if (counts == null) {
			throw new NullPointerException("Counts is null");
		}
		this.counts = counts;
		this.lastEmpty = lastEmpty;
		this.lastRefill = lastRefill;
	}

	public Map<Denomination, Integer> getCounts() {
		return counts;
	}

	public Date getLastEmpty() {
		return lastEmpty;
	}

	public Date getLastRefill() {
		return lastRefill;
	}

	@Override
	public String toString() {
		return "BoxData{" + "counts=" + counts + ", lastEmpty=" + lastEmpty + ", lastRefill=" + lastRefill
				+ '}';
	}

}
