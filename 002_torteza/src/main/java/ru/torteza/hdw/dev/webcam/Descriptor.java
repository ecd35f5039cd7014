/*
 * Holds a feature bit mask. isFeatureSupport is true when any bit of the given feature value is
 * set in the mask.
 */
package ru.torteza.hdw.dev.webcam;

public class Descriptor {

    private final int features;

    public Descriptor(int features) {
        this.features = features;
    }

    public final boolean isFeatureSupport(final int feature) {
        return (getFeatures() & feature) > 0;
    }

    public int getFeatures() {
        return features;
    }
}
