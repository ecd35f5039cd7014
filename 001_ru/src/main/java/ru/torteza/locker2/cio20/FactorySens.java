/*
 * Registers the "cio20s" type, reusing all of Factory but with boards built in sens mode.
 */
package ru.torteza.locker2.cio20;

/**
 * CIO-20 implementation, sens edition.
 */
public class FactorySens extends Factory {

    @Override
    public String getType() {
        return "cio20s";
    }

    @Override
    protected boolean isSensEdition() {
        return true;
    }


}
