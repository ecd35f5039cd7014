/*
 * Empty class with no fields, methods or base type beyond Object.
 */
package ru.torteza.hdw.dev.keyboard;

public class EppExtKeyboard
{
}
