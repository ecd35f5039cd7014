/*
 * Web handler for a document printer. Three body URLs set the paper count, add to it, or queue a
 * print job, and a parameter URL returns the current count. Each branch parses the body with the
 * inherited gson into PaperCount or DocumentPrintRequest and forwards the result to the
 * DocumentPrinterControl given at construction. A URL that matches none of them yields
 * HANDLER_MISSING.
 */
package pro.obvarel.daemon.web.core.print;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.hdw.dev.printer.document.DocumentFile;
import ru.torteza.hdw.dev.printer.document.DocumentJob;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterControl;

public class DocumentPrinterHandler extends AbstractWebHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.print.DocumentPrinterHandler");

    private final DocumentPrinterControl documentPrinter;

    public DocumentPrinterHandler(WebServer webServer, DocumentPrinterControl documentPrinter) {
        super(webServer);
        // Rejecting null here lets every branch below use the printer without its own check.
        if (documentPrinter == null) throw new IllegalArgumentException("DocumentPrinter is null");
        this.documentPrinter = documentPrinter;
    }

    @Override
    public WebResponse handle(RequestData request, String data) throws HandlerException {
        try {
            // The separator line marks the start of each body request in the log.
            LOGGER.info("{}", "------------------------------------------------------------------------------------");
            if ("/obvarel/local/printer/document/count/set".equals(request.getUrl())) {
                LOGGER.info("Try to set paper count");
                // The parsed value goes to setPaperCount as is; a body without a "value" key
                // arrives as 0.
                final PaperCount paperCount = gson.fromJson(data, PaperCount.class);
                LOGGER.info("Data: {}", paperCount);
                documentPrinter.setPaperCount(paperCount.getValue());
                LOGGER.info("Success!");
                return WebResponse.SUCCESS;
            } else if ("/obvarel/local/printer/document/count/add".equals(request.getUrl())) {
                LOGGER.info("Try to add paper count");
                final PaperCount paperCount = gson.fromJson(data, PaperCount.class);
                LOGGER.info("Data: {}", paperCount);
                // Parsed the same way as in the set branch, but the value goes to addPaperCount.
                documentPrinter.addPaperCount(paperCount.getValue());
                LOGGER.info("Success!");
                return WebResponse.SUCCESS;
            } else if ("/obvarel/local/printer/document/print".equals(request.getUrl())) {
                LOGGER.info("Try to print");
                final DocumentPrintRequest printRequest = gson.fromJson(data, DocumentPrintRequest.class);
                LOGGER.info("Data: {}", printRequest);
                // Items are converted in request order, and the list keeps that order for the job.
                final List<DocumentFile> documents = new LinkedList<>();
                for (DocumentPrintRequest.Item item : printRequest.getDocuments()) {
                    documents.add(new DocumentFile(new File(item.getFile()), item.getMimeType(), item.getEncoding(), item.getNumberCopies()));
                }
                LOGGER.info("Add job");
                // Each job gets its own listener instance.
                documentPrinter.addJob(new DocumentJob(documents, new JobListener()));
                LOGGER.info("Success");
                return WebResponse.SUCCESS;
            }
            return WebResponse.HANDLER_MISSING;
        } catch (Throwable t) {
            throw new HandlerException(t);
        }
    }

    @Override
    public WebResponse<?> handleParams(RequestData request, Map<String, String> params) throws HandlerException {
        if ("/obvarel/local/printer/document/count".equals(request.getUrl())) {
            // Returns the paper count, with 0 as the response's first argument. Request parameters
            // are not read.
            return new WebResponse<>(0, documentPrinter.getPaperCount());
        }
        return WebResponse.HANDLER_MISSING;
    }

    @Override
    public String getName() {
        return null;
    }

    private class JobListener implements DocumentJob.DocumentJobListener {

    }
}
