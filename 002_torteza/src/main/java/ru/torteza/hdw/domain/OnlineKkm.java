/*
 * Declares a public class with no fields, methods or behaviour of its own.
 */
package ru.torteza.hdw.domain;

public class OnlineKkm {

}
