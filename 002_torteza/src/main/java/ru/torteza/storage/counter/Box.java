/*
 * Empty class with no fields or methods.
 */
package ru.torteza.storage.counter;

public class Box {
}
