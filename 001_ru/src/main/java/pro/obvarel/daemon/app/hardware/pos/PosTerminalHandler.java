/*
 * Web handler that lets a local client start a POS business-day close and prints the returned slip
 * once the terminal reports. handle queues a close-day job with a PosResultListener2, and the
 * terminal later calls it back. A successful result with non-empty document text then becomes a
 * SlipPrintJob on the print spooler.
 */
package pro.obvarel.daemon.app.hardware.pos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TortezaPosException;

public class PosTerminalHandler extends AbstractWebHandler {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.pos.PosTerminalHandler");

    private final PosTerminal businessDayModule;
    private final PrinterEventHandler printSpooler;

    public PosTerminalHandler(WebServer webServer,
                              PosTerminal businessDayModule,
                              PrinterEventHandler printSpooler) {
        super(webServer);
        if (businessDayModule == null) throw new IllegalArgumentException("BusinessDayModule is null");
        this.businessDayModule = businessDayModule;
        // The spooler may be null, since only the terminal is checked. The listener then skips
        // printing, and the close still runs.
        this.printSpooler = printSpooler;
    }

    /**
     * Only the close URL is handled. SUCCESS means the close-day job was queued, not that the day
     * closed. A failure to queue it becomes a HandlerException.
     */
    @Override
    public WebResponse handle(RequestData req, String body) throws HandlerException {
        try {
            if ("/obvarel/local/system/device/pos/businessday/close".equals(req.getUrl())) {
                logger.info("Try to close business day");
                businessDayModule.addCloseDayJob(new PosResultListener2());
                return WebResponse.SUCCESS;
            }
        } catch (TortezaPosException e) {
            logger.error("Error on pos operation", e);
            throw new HandlerException(e);
        }
        return WebResponse.WRONG_PATH;
    }

    /**
     * Runs when the terminal finishes, after handle has already answered, so its outcome reaches
     * only the log and the printer.
     */
    private class PosResultListener2 implements PosTerminal.ResultCallback {
        @Override
        public void onResult(PosTerminal.TerminalResult result) {
            logger.info("Result: {}", result);
            // A failed result and a success with missing or empty text are both logged as a close
            // error, and nothing is printed for either.
            if (result.isSuccess() && result.getDoc() != null && !result.getDoc().isEmpty()) {
                if (printSpooler != null) {
                    logger.info("Add to print job");
                    printSpooler.addJob(new SlipPrintJob(result));
                    logger.info("Success");
                }
            } else {
                logger.info("Error on close business day");
            }
        }
    }

}
