/*
 * Base class for fiscal device drivers that serve a job queue on a single worker thread. Callers
 * enqueue jobs with addJob from any thread. The worker thread is created in the constructor but
 * not started here, and getThreads exposes it. While running, the worker initializes the device
 * and then takes jobs one at a time, passing each to the subclass's fiscalize. When the queue
 * stays idle for 20 seconds, it checks device state instead. A FiscalizatorException from init or
 * checkState clears readiness, so the next pass waits 5 seconds and then reinitializes.
 */
package pro.obvarel.hardware.fiscalizator;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;

public abstract class AbstractFiscalizatorDriver extends BaseDevice implements Runnable, FiscalizatorDriver, FiscalizatorDevice {

    protected static final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.fiscalizator.AbstractFiscalizatorDriver");

    private final List<Thread> threads = new LinkedList<>();

    /**
     * Unbounded queue shared by the callers of addJob and the worker thread. add never blocks or
     * rejects a non-null job.
     */
    private final BlockingQueue<FiscalizatorJob> jobs = new LinkedBlockingQueue<>();

    public AbstractFiscalizatorDriver(String protocol, String name) {
        super(new DeviceId(73, protocol), name, log);
        threads.add(new Thread(this, "drv(fiscal)"));
    }

    @Override
    public final void addJob(FiscalizatorJob job) {
        if (job == null) {
            throw new IllegalArgumentException("Job is null");
        }
        jobs.add(job);
    }

    @Override
    public final FiscalizatorDriver getDriver() {
        return this;
    }

    @Override
    public final List<Thread> getThreads() {
        return threads;
    }

    @Override
    public final void run() {
        log.info("Run fiscalizator driver");
        // Local to the worker thread. It returns to false after any FiscalizatorException, so init
        // and checkState run again on the next pass.
        boolean ready = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                try {
                    if (!ready) {
                        log.info("Try to init");
                        init();
                        log.info("Success!");
                        ready = true;
                        log.info("Check state");
                        checkState();
                    }
                    // Waits up to 20 seconds. A null result means the queue stayed empty, and that
                    // idle pass checks device state instead.
                    FiscalizatorJob job = jobs.poll(20, TimeUnit.SECONDS);
                    if (job != null) {
                        log.info("Process job: {}", job);
                        processJob(job);
                    } else {
                        checkState();
                    }
                    // Reached only when the pass ended without a FiscalizatorException.
                    resetErrors();
                } catch (FiscalizatorException e) {
                    log.info("Service error", e);
                    ready = false;
                    handleFailure(e);
                    // Throttles reinitialization attempts to one per 5 seconds. An interrupt
                    // during the sleep is caught below and ends the loop.
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e) {
                // Restoring the flag makes the while condition false, so an interrupt always ends
                // the worker rather than being swallowed.
                Thread.currentThread().interrupt();
                log.info("Interrupted");
            }
        }
        log.info("Stop fiscalizator driver");
    }

    /**
     * A fiscalize failure is handled per job: the job is failed and reported, but the exception is
     * not rethrown. ready therefore stays true, and later jobs are processed without
     * reinitializing.
     */
    protected void processJob(FiscalizatorJob job) {
        try {
            FiscalizatorResult result = fiscalize(job);
            log.info("Result: {}", result);
            job.complete(result);
        } catch (FiscalizatorException e) {
            log.error("Error on fiscalize", e);
            notifyProblem("Error on fiscalize: " + e.getMessage());
            job.fail();
        }
    }

    abstract protected FiscalizatorResult fiscalize(FiscalizatorJob job) throws FiscalizatorException;

    abstract protected void checkState() throws FiscalizatorException;

    abstract protected void init() throws FiscalizatorException;
}
