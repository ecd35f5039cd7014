/*
 * Empty package-private class with no fields or methods.
 */
package ru.torteza.hdw.proto.atol5;

class Placeholder {
}
