package ru.torteza.storage.cash;

/**
 * Has no methods; BaseBox uses DefaultProducer when none is given.
 */
public interface Producer {

}
