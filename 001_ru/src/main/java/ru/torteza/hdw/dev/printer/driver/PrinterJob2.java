/*
 * Work for the printer thread: either executed against the device or aborted with a cause.
 */
package ru.torteza.hdw.dev.printer.driver;

import ru.torteza.hdw.dev.printer.PrinterDevice;

public interface PrinterJob2 {

    void execute(PrinterDevice printer);

    void abort(Throwable t);

}
