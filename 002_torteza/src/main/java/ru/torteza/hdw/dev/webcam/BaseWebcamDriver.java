/*
 * Common base for webcam drivers. It fixes the device identity and version, creates one driver
 * thread that runs the subclass's run(), and keeps the listeners that subclasses report to.
 * Subclasses call notifyPhoto, notifyError and notifyMotion. Photo and error events go to a single
 * WebcamListener, while motion events go to every registered WebcamMotionListener.
 */
package ru.torteza.hdw.dev.webcam;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

public abstract class BaseWebcamDriver extends BaseDevice implements WebcamDriver, Webcam, Runnable {

    private static final String BASE_VERSION = "1.0.0";

    protected final List<Thread> threads = new LinkedList<Thread>();
    private final SerialPort port;
    private final Logger log;
    /**
     * Only one photo and error listener is held: setting another replaces it, and events raised
     * before any is set are dropped.
     */
    private WebcamListener listener;
    /**
     * A set, so adding the same listener twice still gives one onMotion call per motion event.
     */
    private final Set<WebcamMotionListener> motionListeners = new HashSet<WebcamMotionListener>();

    private final WcmOptions options;

    public BaseWebcamDriver(String type, SerialPort port, WcmOptions options, Logger log) {
        super(new DeviceId((short) 23, type, (short) 0), BASE_VERSION, log);
        this.port = port;
        this.log = log;
        this.options = options;
        // Created but not started here. Its run() comes from the concrete subclass.
        this.threads.add(new Thread(this, "drv("+type+")"));
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    @Override
    public Webcam getWebcam() {
        return this;
    }

    protected void notifyPhoto(BufferedImage photo) {
        // A null photo is logged as an error and never reaches the listener.
        if (photo == null) {
            log.error("Photo is null");
            return;
        }
        if (listener != null)
            listener.onPhoto(photo);
    }

    protected void notifyError() {
        log.info("Notify error");
        if (listener != null)
            listener.onError();
    }

    protected void notifyMotion() {
        log.info("Notify motion");
        // Calls every registered listener on the caller's thread, in no fixed order.
        for (WebcamMotionListener wml : motionListeners)
            wml.onMotion();
    }

    @Override
    public void addWebcamMotionListener(WebcamMotionListener listener) {
        if (listener == null)
            throw new NullPointerException("Listener is null");
        motionListeners.add(listener);
    }

    @Override
    public void removeWebcamMotionListener(WebcamMotionListener listener) {
        if (listener == null)
            throw new NullPointerException("Listener is null");
        motionListeners.remove(listener);
    }


    @Override
    public void setWebcamListener(WebcamListener listener) {
        if (listener == null)
            throw new NullPointerException("Listener is null");
        this.listener = listener;
    }

    protected DeviceInfo createDeviceInfo() {
        DeviceId did = getDeviceId();
        DeviceInfo di = new DeviceInfo((short) did.getDeviceClass(), did.getType());
        di.setPort(SerialPortFormatter.describe(port));
        return di;
    }

}
