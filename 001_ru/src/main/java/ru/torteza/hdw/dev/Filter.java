/*
 * Single boolean test applied to a value of type T.
 */
package ru.torteza.hdw.dev;

public interface Filter<T> {
    boolean test(T value);
}
