/*
 * Base driver that runs all terminal work through one blocking queue. Payment and close-day jobs
 * are added from any thread, and run hands control to a subclass loop that takes them off one at a
 * time. Results from the terminal's result source are forwarded through the driver's own
 * notifyResult. Whatever ends the loop, the terminal is shut down in the finally block.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;

public abstract class TerminalDriver extends AbstractTortezaPosDriver {
    private Terminal terminal;
    /**
     * Unbounded, so adding never blocks or fails for capacity; subclasses take items off it with a
     * timed poll.
     */
    protected final BlockingQueue<TerminalOperation> operations = new LinkedBlockingDeque<>();

    public TerminalDriver(File dataDir, String code, String version, PosProperties properties, Terminal terminal) {
        super(code, version, properties);
        this.terminal = terminal;
        Terminal.ResultSource resultSource = terminal.getResultSource();
        if (resultSource != null) {
            resultSource.addResultListener((result) -> notifyResult(result));
        }
    }

    @Override
    public void run() {
        LOG.info("Start driver");
        try {
            processOperations();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.info("Interrupted");
        } catch (Throwable e) {
            LOG.error("Unknown error", e);
            notifyProblemOnce("Unexpected driver stop: " + e.getMessage());
            updateStatus(-7);
        } finally {
            LOG.info("Execute 'before stop' actions");
            stopDriver();
            LOG.info("Done");
        }
        LOG.info("Stop driver");
    }

    abstract void processOperations() throws InterruptedException;

    /**
     * Shutdown errors are only logged, so run can still finish its stop logging.
     */
    void stopDriver() {
        try {
            terminal.shutdown();
        } catch (Throwable e) {
            LOG.error("Error occurred while stopping driver", e);
        }
    }
    
    @Override
    protected void processJob(CashlessOperation operation) {
        operations.add(new PaymentOperation2(terminal, operation));
    }

    // Exposed only when the terminal provides a result source
    @Override
    public PosTerminal getTerminal() {
        return terminal.getResultSource() != null ? this : null;
    }
    
    @Override
    public void addCloseDayJob(PosTerminal.ResultCallback listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Result listener is null");
        }
        operations.add(new CloseDayOperation(terminal, listener));
    }
}
