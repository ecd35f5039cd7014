package ru.torteza.storage.counter;

/**
 * Хранилище управления купюрами/монетами
 */
public class Store {
}
