/*
 * Runs a printer driver on its own thread. Callers queue PrinterJob2 items with addJob. run()
 * connects, publishes device info and state, then polls the queue for up to five seconds at a
 * time, running each job or reporting state when the poll finds nothing. A PrintException keeps
 * the connection, while an IOException or any other Throwable resets the driver and reconnects on
 * the next pass. In every failure case, the jobs still queued are aborted with the cause, and an
 * interrupt also resets the driver and ends the thread.
 */
package ru.torteza.hdw.dev.printer.driver;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.ExtendedPrinterDevice;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.hdw.dev.printer.PrinterListener;

public class ThreadedPrinter extends BaseDevice implements Runnable, PrinterAccess, PrinterEventHandler {

    private final ExtendedPrinterDevice driver;
    private final Logger logger;

    private final List<Thread> threads;
    private final BlockingQueue<PrinterJob2> jobQueue;

    public ThreadedPrinter(ExtendedPrinterDevice driver, DeviceId id, Logger logger) {
        super(id, "c2.0.2", logger);

        this.driver = driver;
        this.logger = logger;

        jobQueue = new LinkedBlockingQueue<PrinterJob2>();

        threads = new LinkedList<Thread>();
        // The single worker thread is created here but not started; the owner gets it from
        // getThreads.
        threads.add(new Thread(this, "drv(prn)"));
    }

    @Override
    public void addJob(PrinterJob2 job) {
        if (job == null) {
            throw new IllegalArgumentException("PrinterJob is null");
        }

        jobQueue.add(job);
        wakeUp();
    }

    @Override
    public PrinterEventHandler getPrinter() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    @Override
    public int getPrinterClass() {
        return driver.getPrinterClass();
    }

    @Override
    public PrinterListener getFiscalDriver() {
        return driver.getDriver();
    }

    @Override
    public void run() {
        logger.info("Thread start");

        // Stage 0 means the driver must connect and publish info and state; stage 1 means only
        // jobs are polled.
        int stage = 0;

        try {
            while (!Thread.currentThread().isInterrupted()) {

                try {

                    if (stage == 0) {
                        driver.connect();
                        updateInfo(driver.getDeviceInfo());
                        // Each connect or reconnect waits three seconds after publishing the info
                        // before reading the state.
                        sleep(3000);
                        updateState(driver.getState());
                        stage = 1;
                    }

                    // Если принтеру приходит новая работа, то отправляем ее в обработку
                    PrinterJob2 job = jobQueue.poll(5, TimeUnit.SECONDS);

                    if (job != null) {

                        logger.info("\n\n");
                        logger.info("Get job: " + job);

                        // The job runs on this thread, so the next poll waits until it returns.
                        job.execute(driver);

                    } else {

                        // Отправляем статус принтера при простое
                        updateState(driver.getState());

                    }

                    // Runs after every pass that completes without an error, whether or not a job
                    // was executed.
                    resetErrors();

                } catch (PrintException e) {
                    logger.info("Error", e);
                    notifyProblemOnce(e.getMessage());
                    resetErrors();

                    // Stage stays 1, so nothing reconnects. Only jobs still in the queue are
                    // aborted; the one that was executing has already been taken from it.
                    abortJobs(e);

                } catch (IOException e) {

                    handleFailure(e);
                    stage = 0;
                    // The driver is reset before stage 0 makes the next pass connect again.
                    driver.reset();

                    abortJobs(e);

                } catch (InterruptedException e) {

                    // Queued jobs are aborted before the rethrow, and the outer catch then ends
                    // the loop.
                    abortJobs(e);
                    throw e;

                } catch (Throwable e) {

                    // Unlike the PrintException case, an unknown error also resets the driver and
                    // forces a reconnect.
                    abortJobs(e);

                    logger.error("Unknown error", e);
                    notifyProblemOnce(e.getMessage());

                    stage = 0;
                    driver.reset();

                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the rethrown exception cleared.
            Thread.currentThread().interrupt();

            logger.info("Interrupted");
        }

        logger.info("Close device");
        // The driver is reset however the loop ended, whether through the interrupt flag or the
        // caught exception.
        driver.reset();

        logger.info("Thread stop");
    }

    @Override
    public Lifecycle getDevice() {
        return driver.getDevice();
    }

    /**
     * Drains the queue with a non-blocking poll until it returns null, calling abort with the same
     * cause on each job. Jobs added while the drain runs are also aborted if they arrive before
     * the queue is seen empty.
     */
    private void abortJobs(Throwable e) {
        PrinterJob2 job;

        do {

            job = jobQueue.poll();

            if (job != null) {
                logger.error("Kill job: {}", job);
                job.abort(e);
            }

        } while (job != null);
    }
}
