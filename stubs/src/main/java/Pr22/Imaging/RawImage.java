/*
 * Stand-in for the passport reader SDK (Pr22.Imaging.RawImage). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Imaging;

import java.awt.image.BufferedImage;

/** An image as the device took it. */
public class RawImage {
    private final BufferedImage image;

    public RawImage(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage toImage() {
        return image;
    }
}
