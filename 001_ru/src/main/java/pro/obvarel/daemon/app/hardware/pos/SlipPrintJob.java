/*
 * Printer job that prints the text document from a POS terminal result. Exceptions from printing
 * are caught and logged inside execute rather than propagated, and abort only logs.
 */
package pro.obvarel.daemon.app.hardware.pos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;
import ru.torteza.pos.PosTerminal;

class SlipPrintJob implements PrinterJob2 {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.pos.SlipPrinterJob");

    /**
     * Held from the constructor. Its document text is read only when the job runs.
     */
    private final PosTerminal.TerminalResult result;

    public SlipPrintJob(PosTerminal.TerminalResult result) {
        this.result = result;
    }

    @Override
    public void execute(PrinterDevice printerDevice) {
        try {
            printerDevice.print(result.getDoc());
        } catch (Exception e) {
            logger.error("Error on print slip", e);
        }
    }

    @Override
    public void abort(Throwable throwable) {
        logger.error("Error on print sleep");
    }
}
