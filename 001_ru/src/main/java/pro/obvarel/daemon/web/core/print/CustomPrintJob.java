/*
 * Printer job that renders a named template against the request body and prints the result line by
 * line. execute builds a model holding the body and the current date, resolves the template from
 * the printer's class and the request's template name, and sends each line with visible text to
 * the device in order. IO and print failures are logged and reported to ErrorTracker rather than
 * thrown.
 */
package pro.obvarel.daemon.web.core.print;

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

public class CustomPrintJob implements PrinterJob2 {

    private static final Logger LOGGER = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.print.CustomPrintJob");

    private final CustomPrint customPrint;

    public CustomPrintJob(CustomPrint customPrint) {
        this.customPrint = customPrint;
    }

    @Override
    public void execute(PrinterDevice printer) {
        try {
            final Map<String, Object> data = new HashMap<>();
            data.put("body", customPrint.getBody());
            data.put("date", new Date());
            // The file name gets ".vm" appended, so template "receipt" resolves to "receipt.vm"
            // for this printer's class.
            final String[] lines = TemplateEngine.process(new TemplateDescriptor(printer.getPrinterClass(), customPrint.getTemplate() + ".vm"), data);
            LOGGER.info("Result: {}", Arrays.toString(lines));
            for (String line : lines) {
                // Empty and whitespace-only lines are skipped, so the device receives only lines
                // with visible text.
                if (!line.isBlank()) printer.print(line);
            }
        } catch (IOException | PrintException e) {
            LOGGER.error("Error on print ticket", e);
            ErrorTracker.reportOnce(e.getMessage());
        }
    }

    @Override
    public void abort(Throwable e) {
        LOGGER.error("Printer malfunction", e);
    }

    @Override
    public String toString() {
        return "CustomPrintJob{" +
                "customPrint=" + customPrint +
                '}';
    }
}
