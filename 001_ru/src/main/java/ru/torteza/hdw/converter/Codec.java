/*
 * Joins Decoder and Encoder for one value type T in a single contract.
 */
package ru.torteza.hdw.converter;

public interface Codec<T> extends Decoder<T>, Encoder<T> {
}
