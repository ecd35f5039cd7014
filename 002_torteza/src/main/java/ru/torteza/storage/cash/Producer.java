/*
 * Supplies the set of denominations a box accepts, which BaseBox returns from
 * getSupportedDenominations.
 */
package ru.torteza.storage.cash;

import java.util.Set;

import ru.ralriro.currency.Denomination;

public interface Producer {

	Set<Denomination> getDenominations();

}
