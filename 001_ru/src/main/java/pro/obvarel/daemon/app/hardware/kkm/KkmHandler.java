/*
 * Web handler for two local KKM endpoints. The close URL queues a DayReportJob with reset on, and
 * the totals URL queues a DayReportWithoutResetJob. Both answer SUCCESS as soon as the job is
 * queued, before the printer runs it, so the response says nothing about the fiscal result. Any
 * other URL gets WRONG_PATH.
 */
package pro.obvarel.daemon.app.hardware.kkm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.hdw.dev.printer.PrinterEventHandler;

public class KkmHandler extends AbstractWebHandler {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.kkm.KkmHandler");

    private final PrinterEventHandler printSpooler;

    public KkmHandler(WebServer webServer,
                      PrinterEventHandler printSpooler) {
        super(webServer);
        // Null is rejected here so handle can queue jobs without a check.
        if (printSpooler == null) throw new IllegalArgumentException("Print spooler is null");
        this.printSpooler = printSpooler;
    }

    @Override
    public WebResponse handle(RequestData req, String body) throws HandlerException {
        // URLs are compared whole and exactly, and the request body is not read.
        if ("/obvarel/local/system/device/kkm/businessday/close".equals(req.getUrl())) {
            logger.info("Try to close shift");
            printSpooler.addJob(new DayReportJob(true));
            return WebResponse.SUCCESS;
        } else if ("/obvarel/local/system/device/kkm/businessday/totals".equals(req.getUrl())) {
            logger.info("Try to print shift totals");
            printSpooler.addJob(new DayReportWithoutResetJob(true));
            return WebResponse.SUCCESS;
        }

        return WebResponse.WRONG_PATH;
    }
}
