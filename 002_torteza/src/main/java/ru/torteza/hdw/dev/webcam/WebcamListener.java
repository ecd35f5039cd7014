/*
 * Receives photos and error notices reported by a webcam driver.
 */
package ru.torteza.hdw.dev.webcam;

import java.awt.image.BufferedImage;

public interface WebcamListener {
    void onPhoto(BufferedImage photo);
    void onError();
}
