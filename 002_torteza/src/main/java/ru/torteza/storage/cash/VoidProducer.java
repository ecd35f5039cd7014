/*
 * Producer with no denominations: it answers null rather than an empty set.
 */
package ru.torteza.storage.cash;

import java.util.Set;

import ru.ralriro.currency.Denomination;

class VoidProducer implements Producer {

    @Override
    public Set<Denomination> getDenominations() {
        return null; 
    }
    
}
