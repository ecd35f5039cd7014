/*
 * Notified when a webcam driver reports detected motion.
 */
package ru.torteza.hdw.dev.webcam;

public interface WebcamMotionListener {
    void onMotion();
}
