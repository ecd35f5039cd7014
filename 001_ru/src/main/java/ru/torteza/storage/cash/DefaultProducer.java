/*
 * Uses only Producer defaults, so it names no denominations (null).
 */
package ru.torteza.storage.cash;

class DefaultProducer implements Producer {
}
