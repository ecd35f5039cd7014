package ru.torteza.storage.cash;

import java.util.Set;

import ru.ralriro.currency.Denomination;

/**
 * BaseBox uses DefaultProducer when none is given.
 */
public interface Producer {

    /**
     * Denominations the box reports as supported; null when the producer names none.
     */
    default Set<Denomination> getDenominations() {
        return null;
    }
}
