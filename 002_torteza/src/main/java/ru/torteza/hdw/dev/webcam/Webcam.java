/*
 * Webcam device operations: open, close, single photos, starting and stopping video, and listeners
 * for photo, error and motion events.
 */
package ru.torteza.hdw.dev.webcam;

import java.awt.image.BufferedImage;

import ru.torteza.hdw.base.Device;

public interface Webcam extends Device {

    boolean open();

    BufferedImage takePhoto();

    boolean startVideo();
    void stopVideo();

    void close();

    void setWebcamListener(WebcamListener listener);

    void addWebcamMotionListener(WebcamMotionListener listener);
    void removeWebcamMotionListener(WebcamMotionListener listener);
}
