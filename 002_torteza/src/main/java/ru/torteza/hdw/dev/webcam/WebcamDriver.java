/*
 * Gives access to a driver's webcam device and its threads.
 */
package ru.torteza.hdw.dev.webcam;

import java.util.List;

public interface WebcamDriver {
    Webcam getWebcam();
    List<Thread> getThreads();
}
