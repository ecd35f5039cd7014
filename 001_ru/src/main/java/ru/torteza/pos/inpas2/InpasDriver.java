/*
 * Drives the Inpas terminal on a single worker thread fed by a job queue. processJob and
 * addCloseDayJob enqueue PaymentJob and CloseDayJob objects. run() drains the queue in
 * processJobs: it first initialises the device with a connection check, then executes one job at a
 * time and sleeps each job's delay. When no job arrives within 20 seconds, the session is closed
 * and the connection is rechecked once 20 minutes have passed. Connection checks store the
 * terminal id that later payments send, and an I/O failure forces reinitialisation after a 5 s
 * pause.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.io2.PortChannel;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;
import ru.torteza.pos.sberbio.marker.SberBioMarker;

public class InpasDriver extends AbstractTortezaPosDriver {

    private final InpasService service;

    /**
     * Unbounded FIFO shared by enqueueing callers and the worker thread. LinkedBlockingQueue makes
     * add and poll thread-safe across them.
     */
    private final BlockingQueue<Channel2> jobs = new LinkedBlockingQueue<>();

    /**
     * Written by the worker on each connection check and read on the caller's thread when a
     * payment is queued, hence volatile. It stays null until the first check completes.
     */
    private volatile String terminalId;

    /**
     * Time in milliseconds of the last connection check. Only the worker thread reads or writes
     * it.
     */
    private long lastConnectionCheck;

    public InpasDriver(PortChannel channel, PosProperties properties) {
        super(Factory.DESCRIPTION.getType(), "1.0.0", properties);
        service = new InpasService(new InpasSession(channel, LOG));
    }

    @Override
    protected void processJob(CashlessOperation operation) throws TortezaPosException {
        LOG.info("Add payment: {}", operation);
        // The terminal id is captured now, so a payment queued before the first connection check
        // carries null and sends no terminal id field.
        jobs.add(new PaymentJob(service, terminalId, operation, LOG));
    }

    @Override
    public void addCloseDayJob(PosTerminal.ResultCallback callback) throws TortezaPosException {
        LOG.info("Add close business day job");
        // Passes this driver so the job can route its result through notifyResult.
        jobs.add(new CloseDayJob(this, service, callback, LOG));
    }

    @Override
    public PosTerminal getTerminal() {
        return this;
    }

    @Override
    public SberBioMarker getSberBioMarker() {
        return this;
    }

    @Override
    public void run() {
        LOG.info("Start driver");
        // Interruption ends the loop quietly. Any other Throwable is logged, reported once as a
        // problem, and leaves status -7.
        try {
            processJobs();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.info("Interrupted");
        } catch (Throwable e) {
            LOG.error("Unknown error", e);
            notifyProblemOnce("Unexpected driver stop: " + e.getMessage());
            updateStatus(-7);
        } finally {
            LOG.info("Done");
        }
        LOG.info("Stop driver");
    }

    private void processJobs() throws InterruptedException {

        boolean firstStart = true;

        // The loop also ends through InterruptedException from poll or sleep, which propagates out
        // of processJobs to run().
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // initDevice runs before the first poll and again after every I/O failure, because
                // the catch sets firstStart back to true.
                if (firstStart) {
                    initDevice();
                    firstStart = false;
                }
                LOG.info("Wait for operation");
                Channel2 op = jobs.poll(20, TimeUnit.SECONDS);
                if (op != null) {
                    LOG.info("------------------------------------------------------------------------------------");
                    // A servicing job holds status -8 while it runs and during its delay. Status
                    // returns to 0 only if execute() completes without throwing.
                    if (op.isServicing()) {
                        updateStatus(-8);
                    }
                    op.execute();
                    // Pauses getDelaySeconds() seconds after the job, for example 80 s after a day
                    // close.
                    if (op.getDelaySeconds() > 0) {
                        LOG.info("Sleep {}s", op.getDelaySeconds());
                        Thread.sleep(op.getDelaySeconds() * 1000L);
                    }
                    // Reached only if execute() did not throw. I/O failures go to the catch and keep
                    // the error set.
                    updateStatus(0);
                    LOG.info("\n\n");
                } else {
                    // An empty 20 s poll counts as idle time.
                    checkConnectionIfIdle();
                }
                resetErrors();
            } catch (IOException e) {
                LOG.error("Error on i/o", e);
                handleFailure(e);
                // Forces initDevice on the next pass. The 5 s sleep spaces reconnection attempts
                // at least that far apart.
                firstStart = true;
                Thread.sleep(5000);
            }
        }
    }

    private void initDevice() throws IOException {
        LOG.info("Init device");
        LOG.info("Check connection");
        // An I/O error here propagates to processJobs, which retries initialisation after 5 s.
        InpasResult<String> info = service.checkConnection();

        DeviceId deviceId = getDeviceId();
        // info.getData() is the TERMINAL_ID field returned by checkConnection.
        updateInfo(new DeviceInfo.DeviceInfoBuilder(deviceId.getDeviceClass(),
                deviceId.getType(), deviceId.getNumber())
                .withInfo("terminal id: " + info.getData())
                .withModel("Inpas Smart Sale v2")
                .withDriver("2.0.0")
                .build());

        handleConnectionResult(info);
    }

    private void checkConnectionIfIdle() throws IOException {
        // The session is closed on every idle poll, that is, about every 20 seconds while the
        // queue is empty.
        service.closeSession();
        // 20 * 60 * 1000 ms is 20 minutes. With the 20 s poll, the check runs on the first idle
        // poll after that interval.
        if (System.currentTimeMillis() - lastConnectionCheck > 20 * 60 * 1000) {
            LOG.info("Try to check connection");
            handleConnectionResult(service.checkConnection());
        }
    }

    /**
     * Approved sets status 0 and anything else sets -7. Both cases update the terminal id and
     * check time, so a declined check still postpones the next one by 20 minutes.
     */
    private void handleConnectionResult(InpasResult<String> info) {
        LOG.info("Result: {}", info);
        if (info.isApproved()) {
            updateStatus(0);
        } else {
            updateStatus(-7);
        }
        terminalId = info.getTerminalId();
        lastConnectionCheck = System.currentTimeMillis();
    }

}
