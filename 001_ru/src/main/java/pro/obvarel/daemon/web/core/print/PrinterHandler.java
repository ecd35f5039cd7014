/*
 * Web handler that turns JSON request bodies into printer jobs and hands them to the
 * PrinterEventHandler given at construction. The queue URL parses a ClientRegistrationResultDto
 * and wraps it in a QueueTicketPrinterJob. The custom URL parses a CustomPrint and wraps it in a
 * CustomPrintJob. Any other URL yields HANDLER_MISSING. SUCCESS means only that addJob returned,
 * since both jobs catch their own print errors inside execute.
 */
package pro.obvarel.daemon.web.core.print;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.model.point.registrator.client.ClientRegistrationResultDto;

import ru.torteza.hdw.dev.printer.PrinterEventHandler;

public class PrinterHandler extends AbstractWebHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.print.PrinterHandler");

    private final PrinterEventHandler printSpoolers;

    public PrinterHandler(WebServer webServer, PrinterEventHandler printSpoolers) {
        super(webServer);
        // Failing fast here keeps both branches free of null checks on the spooler.
        if (printSpoolers == null) throw new IllegalArgumentException("PrintSpoolers is null");
        this.printSpoolers = printSpoolers;
    }

    @Override
    public WebResponse handle(RequestData request, String data) throws HandlerException {
        try {
            LOGGER.info("{}", "------------------------------------------------------------------------------------");
            if ("/obvarel/local/printer/main/print/queue".equals(request.getUrl())) {
                LOGGER.info("Try to get ticket object");
                final ClientRegistrationResultDto ticket = gson.fromJson(data, ClientRegistrationResultDto.class);
                LOGGER.info("Success, ticket: {}", ticket);
                LOGGER.info("Add job to spooler");
                // The ticket is passed to the job as parsed, with no checks on its fields.
                printSpoolers.addJob(new QueueTicketPrinterJob(ticket));
                LOGGER.info("Success!");
                LOGGER.info("\n");
                return WebResponse.SUCCESS;
            } else if ("/obvarel/local/printer/main/print/custom".equals(request.getUrl())) {
                LOGGER.info("Try to get custom print object");
                final CustomPrint customPrint = gson.fromJson(data, CustomPrint.class);
                LOGGER.info("Success, object: {}", customPrint);
                LOGGER.info("Add job to spooler");
                // The template name and body are read only when the job executes, not when it is
                // queued.
                printSpoolers.addJob(new CustomPrintJob(customPrint));
                LOGGER.info("Success!");
                LOGGER.info("\n");
                return WebResponse.SUCCESS;
            }
            return WebResponse.HANDLER_MISSING;
        } catch (Throwable t) {
            throw new HandlerException(t);
        }
    }

    @Override
    public String getName() {
        return null;
    }

}
