/*
 * Titled collection of boxes that can be iterated or read as an array.
 */
package ru.torteza.storage.cash;

public interface BoxGroup2 extends Iterable<Box> {

    String getTitle();

    Box[] getBoxes();
}
