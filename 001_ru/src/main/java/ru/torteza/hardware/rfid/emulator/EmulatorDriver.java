/*
 * Card-reader emulator that uses no hardware. Its single worker thread publishes device info and
 * status 0, then blocks on cardQueue and turns each queued string into a SmartCard identifier
 * notification. start() and stop() only change the reported status and do not control the thread.
 */
package ru.torteza.hardware.rfid.emulator;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierNotifier;
import ru.torteza.hdw.dev.rfid.RfidDevice;
import ru.torteza.hdw.dev.rfid.RfidDeviceBase;
import ru.torteza.hdw.dev.rfid.RfidDeviceControl;

class EmulatorDriver extends BaseDevice implements Runnable, RfidDevice, RfidDeviceBase, RfidDeviceControl {
    private static final Logger LOG = LoggerFactory.getLogger(EmulatorDriver.class);
    private final List<Thread> threads;
    /**
     * Unbounded hand-off between threads. take() blocks the worker until a string arrives, and
     * strings are delivered in arrival order.
     */
    private final LinkedBlockingQueue<String> cardQueue = new LinkedBlockingQueue<String>();

    public EmulatorDriver() {
        super(new DeviceId(7, Factory.DESCRIPTION.getType()), "1.0.0", LOG);
        threads = new LinkedList<Thread>();
        // The thread is only created here; run() executes once whoever holds getThreads() starts
        // it.
        threads.add(new Thread(this, "drv(" + Factory.DESCRIPTION.getType() + ")"));
    }

    @Override
    public void run() {
        LOG.info("Start thread");
        try {

            DeviceInfo info = new DeviceInfo(7, Factory.DESCRIPTION.getType());
            info.setDriver("1.0.0");
            updateInfo(info);

            updateStatus(0);

            // Returns only when the thread is interrupted, either while checking the loop
            // condition or via InterruptedException from take().
            readCards();
        } catch (InterruptedException canceled) {
            // take() clears the interrupt flag when it throws, so it is set again for the thread's
            // owner.
            Thread.currentThread().interrupt();
        }
        LOG.info("Stop thread");
    }

    private void readCards() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {

            String card = cardQueue.take();
            LOG.info("Notify: {}", card);
            IdentifierNotifier.notifyIdentifier(new Identifier(Identifier.Type.SmartCard, card));

        }
    }

    @Override
    public RfidDeviceControl getControl() {
        return this;
    }

    @Override
    public RfidDeviceBase getInfo() {
        return this;
    }


    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    /**
     * start() reports status -7 and stop() reports 0, matching their log messages. Neither touches
     * the worker thread.
     */
    @Override
    public void start() {
        LOG.info("to error state");
        updateStatus(-7);
    }

    @Override
    public void stop() {
        LOG.info("to normal state");
        updateStatus(0);
    }
}
