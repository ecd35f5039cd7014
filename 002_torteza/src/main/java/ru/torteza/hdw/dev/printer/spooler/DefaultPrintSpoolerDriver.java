/*
 * Serialises print jobs onto one printer. Any thread calls print to add a job to an unbounded
 * blocking queue. A single worker thread created here, but not started, runs run, which opens and
 * initialises the printer lazily, takes jobs in order and refreshes printer state when idle. After
 * a printer failure the queue is trimmed to its newest three jobs. An I/O failure closes the
 * printer so the next loop iteration reopens it.
 */
package ru.torteza.hdw.dev.printer.spooler;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrintSpooler;
import ru.torteza.hdw.dev.printer.Printer;

/**
 * Реализация драйвера принт сервера, потокобезопасна
 */
public class DefaultPrintSpoolerDriver extends BaseDevice implements PrintSpooler, PrintSpoolerDriver, Runnable {

    private static final String BASE_VERSION = "c2.0.1";

    private final Printer printer;
    private final Logger log;
    private final List<Thread> threads;
    private final BlockingQueue<PrinterJob> queue;

    public DefaultPrintSpoolerDriver(Printer printer, DeviceId deviceId, Logger log) {
        super(deviceId, BASE_VERSION, log);
        this.printer = printer;
        this.log = log;
        this.queue = new LinkedBlockingQueue<>();
        this.threads = new LinkedList<>();
        // The only worker thread; the caller obtains it through getThreads and must start it for
        // the queue to be processed.
        this.threads.add(new Thread(this, "drv(pos)"));
    }

    @Override
    public void print(PrinterJob job) {
        if (job == null) {
            throw new NullPointerException("PrinterJob is null");
        }
        // LinkedBlockingQueue is unbounded, so add does not block; ordering is FIFO.
        queue.add(job);
        wakeUp();
    }

    @Override
    public PrintSpooler getPrintSpooler() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    @Override
    public short getPrinterClass() {
        return printer.getPrinterClass();
    }

    @Override
    public void run() {
        log.info("Thread start");
        boolean open = false;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // open is reset only on IOException, so init and the state request repeat
                    // after each I/O failure.
                    if (!open) {
                        printer.open();
                        updateDeviceInfo(printer.init());
                        sleep(3000);
                        updateState(printer.requestState());
                        open = true;
                    }
                    // Waits up to 5 seconds. When nothing arrives, the state is polled instead, so
                    // an idle printer is queried about every 5 seconds.
                    PrinterJob el = queue.poll(5, TimeUnit.SECONDS);
                    if (el != null) {
                        log.info("Get job: " + el);
                        el.print(printer);

                    } else {
                        updateState(printer.requestState());
                    }
                    resetErrors();
                } catch (PrintException ex) {
                    log.info("Error", ex);
                    notifyProblemOnce(ex.getMessage());
                    resetErrors();
                    // The printer stays open after a PrintException; only the backlog is trimmed.
                    clearOld();
                } catch (IOException ex) {
                    handleFailure(ex);
                    open = false;
                    printer.close();
                    clearOld();
                } catch (InterruptedException ex) {
                    // Rethrown so the outer handler ends the loop instead of the Throwable branch
                    // swallowing it.
                    throw ex;
                } catch (Throwable ex) {
                    // Other errors are logged and the loop continues without resetting errors or
                    // closing the printer.
                    log.error("Unknown error", ex);
                    notifyProblem(ex.getMessage());
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            log.info("Interrupted");
        }
        log.info("Close device");
        // Runs on every loop exit, closing the printer even if it was never opened.
        printer.close();
        log.info("Thread stop");
    }

    /**
     * Drops jobs from the head, the oldest, until at most three remain. For example, five queued
     * jobs lose the two oldest, each logged.
     */
    private void clearOld() {
        while (queue.size() > 3) {
            log.error("Clear old " + queue.poll());
        }
    }

}
