/*
 * Carries no fields or methods; ImageConverter's conversion methods take it as a parameter.
 */
package ru.torteza.hdw.dev.printer.pos.img;

public class Options {
}
