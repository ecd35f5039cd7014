/*
 * Runs a watchdog device on one driver thread that pings it and reboots the modem when asked.
 * resetModem queues a request from any caller. run() waits up to five seconds for one, calling
 * rebootModem if it arrives and pingDevice if not. An IOException closes the device and makes the
 * next pass reopen it. Interruption ends the loop, calls stopDevice and closes the serial port.
 */
package ru.torteza.hdw.dev.watchdog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

public abstract class BaseWatchDogDriver extends BaseDevice implements WatchDogDriver, WatchDog, Runnable {

        private static final String BASE_VERSION = "c2.0.0";

        private final List<Thread> threads;

    private final SerialPort port;
    private final Logger log;
    /**
     * Pending reboot requests. Only an element's presence matters, and each queued element causes
     * one rebootModem call, so two quick resetModem calls give two reboots.
     */
    private final BlockingQueue<Integer> operations = new LinkedBlockingDeque<Integer>();

    public BaseWatchDogDriver(String type, SerialPort port, Logger log) {
        super(new DeviceId((short) 5, type, (short) 0), BASE_VERSION, log);
        this.port = port;
        this.log = log;
        this.threads = new LinkedList<Thread>();
        // The thread is only created here. It runs this object's run() once whoever gets it from
        // getThreads starts it.
        this.threads.add(new Thread(this, "drv("+type+")"));
    }

    @Override
    public WatchDog getWatchDog() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    @Override
    public void resetModem() {
        // The value 0 is never read: the loop only tests that poll returned something.
        operations.add(0);
        wakeUp();

    }

    @Override
    public void run() {
        log.info("Start watchdog driver");
        log.info("Port: " + SerialPortFormatter.describe(port));

        DeviceId did = getDeviceId();
        log.info("Driver: " + did.getType() + ", number: " + did.getNumber());

        updateDeviceInfo(createDeviceInfo());
        updateStatus(DeviceState.STATE_OK);

        // Counts passes so that "State done" is logged every 100. When idle, each pass waits 5 s
        // in poll, so that is at least 500 s.
        int i=0;
        // False until openDevice succeeds, and false again after any IOException, so the next pass
        // reopens the device first.
        boolean inited = false;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (!inited) {
                        openDevice();
                        inited = true;
                    }
                    if (operations.poll(5, TimeUnit.SECONDS) != null) {
                        rebootModem();
                    } else {
                        pingDevice();
                    }
                    if (++i == 100) {
                        log.info("State done");
                        i = 0;
                    }
                    resetErrors();

                } catch (IOException ex) {
                    handleError(ex);
                    closeDevice();
                    sleep(1000);
                    inited = false;
                }

            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that the exception cleared before shutting down.
            Thread.currentThread().interrupt();
        }

        log.info("Stop device");
        stopDevice();
        log.info("Done");
        port.close();
        log.info("Stop thread");
    }

    protected DeviceInfo createDeviceInfo() {
        DeviceId did = getDeviceId();
        DeviceInfo di = new DeviceInfo((short) did.getDeviceClass(), did.getType());
        di.setPort(SerialPortFormatter.describe(port));
        return di;
    }

    protected abstract void openDevice() throws IOException;
    protected abstract void closeDevice();
    protected abstract void rebootModem() throws IOException, InterruptedException;
    protected abstract void pingDevice() throws IOException, InterruptedException;

    protected void stopDevice() {}
}
