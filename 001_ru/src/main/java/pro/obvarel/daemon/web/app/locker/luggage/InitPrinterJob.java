/*
 * Printer job that renders the luggage.vm template with the phone, pin code, door label, cell size
 * and the current date, then prints the first rendered element. execute chooses between two
 * methods, but both render the same template and print element 0; they differ only in logging. IO
 * and print errors are logged and not rethrown, and abort reports a printer malfunction to
 * ErrorTracker.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.template.TemplateDescriptor;
import pro.obvarel.daemon.template.TemplateEngine;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

class InitPrinterJob implements PrinterJob2 {
    private static final Logger logger = LoggerFactory.getLogger(InitPrinterJob.class);

    private final Invoice invoice;
    private final String pinCode;
    private final String doorLabel;
    private final String phone;
    private final int cellWidth;
    private final int cellHeight;

    public InitPrinterJob(final Invoice invoice, final String pinCode, final String doorLabel, final String phone,
                          final int cellWidth, final int cellHeight) {
        this.invoice = invoice;
        this.pinCode = pinCode;
        this.doorLabel = doorLabel;
        this.phone = phone;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public void execute(final PrinterDevice printerDevice) {
        // Takes the simple path when the device has no driver, when there is no invoice, or when
        // the invoice has no product.
        if (printerDevice.getDriver() == null || this.invoice == null || this.invoice.getProduct() == null) {
            printSimplePosDocument(printerDevice);
        } else {
            printTicket(printerDevice);
        }
    }

    private void printTicket(final PrinterDevice printerDevice) {
        try {
            // The printer class is passed to renderTicket as the template's line width.
            printerDevice.print((renderTicket(printerDevice.getPrinterClass()))[0]);
            logger.info("Success!\n\b");
        } catch (final IOException | PrintException e) {
            logger.error("Error on print ticket", e);
        }
    }

    private void printSimplePosDocument(final PrinterDevice printerDevice) {
        try {
            logger.info("Print simple pos document");
            printerDevice.print((renderTicket(printerDevice.getPrinterClass()))[0]);
            logger.info("Success!\n\b");
        } catch (final IOException | PrintException e) {
            logger.error("Error on print ticket", e);
        }
    }

    /**
     * The invoice is not among the template arguments, so the printed content depends only on the
     * fields listed here and the line width.
     */
    private String[] renderTicket(final int lineWidth) {
        final Map<String, Object> arguments = new HashMap<>();
        arguments.put("phone", this.phone);
        arguments.put("pincode", this.pinCode);
        arguments.put("doorlabel", this.doorLabel);
        arguments.put("cellWidth", this.cellWidth);
        arguments.put("cellHeight", this.cellHeight);
        // The date is taken when the ticket is rendered, not when the job was created.
        arguments.put("date", new Date());
        final String[] result = TemplateEngine.process(new TemplateDescriptor(lineWidth, "luggage.vm"), arguments);
        logger.info("Result: {}", Arrays.toString(result));
        return result;
    }

    @Override
    public void abort(Throwable throwable) {
        // The throwable is not logged; only a fixed malfunction message is recorded.
        ErrorTracker.logError("Printer malfunction");
    }

    @Override
    public String toString() {
        return "InitPrinterJob{" +
                "invoice=" + invoice +
                ", pinCode='" + pinCode + '\'' +
                ", doorLabel='" + doorLabel + '\'' +
                ", phone='" + phone + '\'' +
                ", cellWidth=" + cellWidth +
                ", cellHeight=" + cellHeight +
                '}';
    }
}
