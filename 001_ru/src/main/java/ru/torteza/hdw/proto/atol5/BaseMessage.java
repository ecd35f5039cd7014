/*
 * Declares an empty abstract base type with no fields or methods.
 */
package ru.torteza.hdw.proto.atol5;

abstract class BaseMessage {}
