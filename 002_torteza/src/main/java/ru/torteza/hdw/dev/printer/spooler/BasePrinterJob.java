/*
 * Base for queued jobs. print wraps the subclass's _print with state notifications to an optional
 * listener: PRINTING, then FINISH or ERROR.
 */
package ru.torteza.hdw.dev.printer.spooler;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrintModule;

public abstract class BasePrinterJob implements PrinterJob {

    /**
     * Null when the no-argument constructor is used; notifyState then does nothing.
     */
    private JobStateListener jobStateListener;

    public BasePrinterJob() {
    }
    
    public BasePrinterJob(JobStateListener jobStateListener) {
        this.jobStateListener = jobStateListener;
    }
    
    @Override
    public void print(PrintModule printer) {

        // FINISH is sent only if _print returns normally. PrintException and IOException become
        // ERROR and are not rethrown. Unchecked exceptions propagate with no final notification.
        try {
            notifyState(JobStateListener.PRINTING);
            _print(printer);
            notifyState(JobStateListener.FINISH);
        } catch (PrintException ex) {
            notifyState(JobStateListener.ERROR);
        } catch (IOException ex) {
            notifyState(JobStateListener.ERROR);
        }
    }
    
    /**
     * Package-private abstract, so only subclasses in this package can implement it.
     */
    abstract void _print(PrintModule printer) throws PrintException, IOException;

    private void notifyState(int state) {
        if (jobStateListener != null) {
            jobStateListener.onState(state);
        }
    }
}
