/*
 * Abstract base for ImplementationFactory classes that adds no members of its own.
 */
package ru.torteza.hdw.dev.cvd;

public abstract class AbstractImplementationFactory implements ImplementationFactory {
}
