package ru.torteza.pos.arcus2;

/**
 * Processing variant using the built-in frames and the default success code.
 */
class CompassPlusProcessing extends BaseProcessing {
    @Override
    public String toString() {
        return "CompassPlusProcessing{}";
    }
}
