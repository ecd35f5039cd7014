/*
 * Holds a configurable set of denominations for a box; the set starts out empty and can be
 * replaced through the setter.
 */
package ru.torteza.storage.cash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.ralriro.currency.Denomination;

public class BaseProducer implements Producer {

	/**
	 * Starts as an empty, modifiable HashSet until setDenominations is called.
	 */
	private Set<Denomination> denominations = new HashSet<>();

	@Override
	public Set<Denomination> getDenominations() {
		return denominations;
	}

	public void setDenominations(Set<Denomination> denominations) {
		if (denominations == null) {
			throw new NullPointerException("Denomination can't be null");
		}
		// The unmodifiable view still reflects later changes the caller makes to the set it passed
		// in.
		this.denominations = Collections.unmodifiableSet(denominations);
	}

}
