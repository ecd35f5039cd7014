/*
 * Integer job-state codes reported by BasePrinterJob, plus the callback that receives them.
 */
package ru.torteza.hdw.dev.printer.spooler;

public interface JobStateListener {
    public static final int PENDING = 0;
    public static final int PRINTING = 1;
    public static final int FINISH = 2;
    public static final int ERROR = 3;
    
    void onState(int state);
}
