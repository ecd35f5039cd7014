/*
 * Calculator holding one optional Long value; the no-argument constructor stores null.
 */
package ru.ralriro.currency;

class ValueHolder extends AbstractInputSumCalculator {

    private final Long value;

    public ValueHolder() {
        this(null);
    }

    public ValueHolder(Long value) {
        this.value = value;
    }

}
