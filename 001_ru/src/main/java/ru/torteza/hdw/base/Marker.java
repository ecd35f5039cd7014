package ru.torteza.hdw.base;

/**
 * Интерфейс-метка.
 */
public interface Marker {
}
