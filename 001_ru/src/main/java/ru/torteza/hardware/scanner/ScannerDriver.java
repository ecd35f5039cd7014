/*
 * Base driver for document scanners. It owns the queue of pending scan operations, one worker
 * thread named drv(dsc) and a device id of class 70, and it runs the subclass's scanLoop on that
 * thread. Subclasses add tasks to the queue and scanLoop consumes them. run turns any unexpected
 * failure into a one-time problem report and a status update.
 */
package ru.torteza.hardware.scanner;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;

public abstract class ScannerDriver
        extends BaseDevice
        implements Runnable, DocScanner2, ScannerDriverProvider {

    protected final Logger logger = LoggerFactory.getLogger(ScannerDriver.class);

    /**
     * Unbounded, so adding a task does not block. It is shared between the callers of startTask
     * and the driver thread.
     */
    protected final BlockingQueue<ScanOperation> operations = new LinkedBlockingDeque<>();

    private final List<Thread> threads = new LinkedList<>();

    public ScannerDriver(String deviceType, String version) {
        super(new DeviceId(70, deviceType),
              version,
        LoggerFactory.getLogger(ScannerDriver.class));

        threads.add(new Thread(this, "drv(dsc)"));
    }

    @Override
    public DocScanner2 getScanner() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        // Read-only view; the thread is created but not started here.
        return Collections.unmodifiableList(threads);
    }

    @Override
    public void run() {
        logger.info("Start document scanner driver");
        try {
            scanLoop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.info("Interrupted");
        } catch (Throwable e) {
            logger.error("Unknown error", e);
            notifyProblemOnce("Unexpected driver stop: " + e.toString());
            updateStatus(-7);
        }

        logger.info("Stop driver");
    }

    protected abstract void scanLoop() throws InterruptedException;
}
