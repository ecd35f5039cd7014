/*
 * Immutable holder of a single int feature value. DEFAULT and the no-argument constructor both
 * give 0.
 */
package ru.torteza.hdw.dev.cvd;

public class CvdDescriptor {
    public static final CvdDescriptor DEFAULT = new CvdDescriptor(0);

    /**
     * This value has no getter and is seen only through toString.
     */
    private final int features;

    public CvdDescriptor() {
        this.features = 0;
    }

    public CvdDescriptor(int features) {
        this.features = features;
    }

    @Override
    public String toString() {
        return "CvdDescriptor{" +
                "features=" + features +
                '}';
    }
}
