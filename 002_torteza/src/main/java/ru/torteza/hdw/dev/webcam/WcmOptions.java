/*
 * Webcam settings: a required capture resolution and an always-open flag that defaults to false.
 */
package ru.torteza.hdw.dev.webcam;

import java.awt.Dimension;

public class WcmOptions {
    
    private final Dimension resolution;
    private final boolean alwaysOpen;

    public WcmOptions(Dimension resolution) {
        this(resolution, false);
    }

    public WcmOptions(Dimension resolution, boolean alwaysOpen) {
        // A null resolution is rejected, so getResolution never returns null. The Dimension is
        // stored as given, not copied.
        if (resolution == null)
            throw new NullPointerException("Resolution is null");
        this.resolution = resolution;
        this.alwaysOpen = alwaysOpen;
    }

    public Dimension getResolution() {
        return resolution;
    }

    public boolean isAlwaysOpen() {
        return alwaysOpen;
    }


    @Override
    public String toString() {
        return "WcmOptions{" + "resolution=" + resolution +
                ", alwaysOpen=" + alwaysOpen + '}';
    }
    
}
