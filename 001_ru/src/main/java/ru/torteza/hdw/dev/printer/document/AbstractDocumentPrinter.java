/*
 * Base class for a document printer that runs as a worker thread. Callers queue DocumentJob
 * objects and adjust a file-backed paper counter through the control methods. run() opens and
 * connects to the device, then keeps polling the queue for up to five seconds at a time, printing
 * each job through the subclass's printDocument and reporting state when the poll finds nothing.
 * An IOException from opening, connecting or reading state sends the loop back to reconnecting,
 * and an interrupt ends the thread. Subclasses supply connect, readDeviceState and printDocument,
 * and may override the open and onFailure hooks.
 */
package ru.torteza.hdw.dev.printer.document;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.printer.ticket.TicketCounter;

public abstract class AbstractDocumentPrinter
        extends BaseDevice
        implements Runnable, DocumentPrinterControl {

    protected final Logger logger;

    /**
     * Unbounded queue that addJob fills from any thread and that only the run() thread drains.
     */
    private final LinkedBlockingQueue<DocumentJob> jobQueue;

    /**
     * Paper counter backed by counterFile; its value decides which low-paper flag reportState
     * adds.
     */
    protected final TicketCounter counter;
    /**
     * Last device state read, kept only to log changes; it starts as null, so under the usual
     * equals contract the first read is logged as a change.
     */
    private DeviceState currentState;

    /**
     * The base class gets a device id built from printerName, then a null counterFile or logger is
     * rejected with IllegalArgumentException.
     */
    public AbstractDocumentPrinter(String printerName, File counterFile, Logger logger) {
        super(
                new DeviceId(62, printerName, 0),
                "1.0.0",
                logger
        );

        if (counterFile == null) {
            throw new IllegalArgumentException("Counter file is null");
        }

        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }

        // Создаем обработчик счетчика бумаги
        counter = new TicketCounter(counterFile);

        // Очередь заданий на печать
        jobQueue = new LinkedBlockingQueue<DocumentJob>();

        this.logger = logger;
    }

    //******************************************************************************************************
    // PRINTER CONTROL
    //******************************************************************************************************

    @Override
    public int getPaperCount() {
        return counter.getCount();
    }

    @Override
    public void setPaperCount(int count) {
        // Negative values are rejected, while zero is allowed and marks the paper as used up.
        if (count < 0) {
            throw new IllegalArgumentException("Wrong count: " + count);
        }

        logger.info("Set paper count: {}", count);

        counter.setCount(count);
    }

    @Override
    public void addPaperCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Wrong count: " + count);
        }

        logger.info("Add paper count: {}", count);

        // Adds to the stored count, so a count of 40 plus 30 stores 70.
        counter.setCount(counter.getCount() + count);
    }

    @Override
    public void addJob(DocumentJob job) {
        if (job == null) {
            throw new IllegalArgumentException("DocumentJob is null");
        }

        logger.info("Add job: {}", job);

        // The queue has no capacity limit, so add never blocks; the worker takes jobs in the order
        // they were added.
        jobQueue.add(job);
    }

    //******************************************************************************************************
    // ACTUAL WORK
    //******************************************************************************************************

    @Override
    public void run() {
        logger.info("Run thread");
        logger.info("Current ticket count: {}", counter.getCount());

        // Stage 0 means the device must be opened and connected; stage 1 means only the queue is
        // polled.
        int stage = 0;

        try {

            while (!Thread.currentThread().isInterrupted()) {

                try {

                    if (stage == 0) {
                        // open, connect and a first state report run in that order; if any of them
                        // throws, stage stays 0 and the whole sequence repeats on the next pass.
                        open();

                        connect();
                        reportState();

                        stage = 1;
                    }

                    takeNextJob();

                } catch (IOException e) {

                    // After the base class handles the failure, stage is set back to 0 and the
                    // onFailure hook runs, so the next pass starts again from open.
                    handleFailure(e);
                    stage = 0;

                    onFailure();

                }
            }

        } catch (InterruptedException e) {
            // Only poll's wait throws this here; re-setting the interrupt flag lets code that owns
            // the thread see why it ended.
            Thread.currentThread().interrupt();
        }

        logger.info("Stop thread");
    }

    private void takeNextJob() throws InterruptedException, IOException {
        // Если принтеру приходит новая работа, то отправляем ее в обработку
        DocumentJob job = jobQueue.poll(5, TimeUnit.SECONDS);

        if (job == null) {
            // Очередь пуста - отправляем статус принтера
            reportState();

            return;
        }

        processJob(job);
    }

    /**
     * Any Throwable from printDocument is caught here, so a failed job is logged and reported
     * through notifyProblemOnce but does not reset the connection or stop the worker.
     */
    private void processJob(DocumentJob job) {
        logger.info("------------------------------------------------------------------------------------------");
        logger.info("Process job: {}", job);
        logger.info("Total items: {}", job.getDocuments().size());

        try {

            printDocument(job);

        } catch (Throwable e) {

            logger.error("Error on process ticket", e);
            notifyProblemOnce(e.getMessage());

        }

        logger.info("Paper count: {}", counter.getCount());
        logger.info("\n\n");
    }

    /**
     * A state other than OK is passed on unchanged. An OK state is published again with the device
     * flags plus at most one low-paper flag, taken from the first threshold the counter falls
     * below.
     */
    protected void reportState() throws IOException {
        int state;

        int paperCount = counter.getCount();

        DeviceState pState = readDeviceState();

        if (!pState.equals(currentState)) {
            logger.info("Impl state change: {}->{}", currentState, pState);
            currentState = pState;
        }

        if (pState.getState() != DeviceState.STATE_OK) {

            updateState(pState);

        } else {

            state = pState.getFlags();

            // For example, 30 sheets is not below 10 or 25 but is below 50, so
            // FLAG_REST_LESS_50_PAPERS is added to the device flags.
            if (paperCount < 10) {
                updateStatusDetail(DeviceState.STATE_OK, state | DocPrinterState.FLAG_REST_LESS_10_PAPERS);
            } else if (paperCount < 25) {
                updateStatusDetail(DeviceState.STATE_OK, state | DocPrinterState.FLAG_REST_LESS_25_PAPERS);
            } else if (paperCount < 50) {
                updateStatusDetail(DeviceState.STATE_OK, state | DocPrinterState.FLAG_REST_LESS_50_PAPERS);
            } else if (paperCount < 100) {
                updateStatusDetail(DeviceState.STATE_OK, state | DocPrinterState.FLAG_REST_LESS_100_PAPERS);
            } else {
                // At 100 sheets or more only the device flags are reported.
                updateStatusDetail(DeviceState.STATE_OK, state);
            }

        }
    }

    /**
     * Called only from processJob on the worker thread, which catches anything it throws.
     */
    abstract protected void printDocument(DocumentJob job) throws DocumentPrinterException;

    /**
     * Runs after open while in stage 0; an IOException here makes the loop retry.
     */
    abstract protected void connect() throws IOException;

    /**
     * Must not return null, because reportState calls equals and getState on the result directly.
     */
    abstract protected DeviceState readDeviceState() throws IOException;

    /**
     * Empty by default; it is the first step of each connect sequence.
     */
    protected void open() throws IOException {

    }

    /**
     * Empty by default; it runs after handleFailure for each IOException in the loop.
     */
    protected void onFailure() {

    }
}
