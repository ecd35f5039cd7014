/*
 * Empty class with no members; it holds no state or behaviour.
 */
package ru.torteza.hdw.dev.cvd;

public class CvdListener {
}
