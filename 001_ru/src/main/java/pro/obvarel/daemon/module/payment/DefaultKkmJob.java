/*
 * Prints the receipt for a cashless payment and reports the outcome. execute picks one of three
 * paths. If the printer has a driver and a payment is present, it prints a fiscal document through
 * that driver. Otherwise, if the external fiscalizer is available, it hands the fiscal operation
 * to it and prints a plain ticket from its callback. Otherwise it prints a plain ticket with no
 * fiscal data. Printing ends in finishSuccess or handleError, and both go through notifyResult,
 * which pushes a PrintResult to the web server and calls the operation's listener. The
 * fiscalizatorResult field is shared between the cloud callback and abort, so an abort after a
 * cloud fiscalization does not send the operation again.
 */
package pro.obvarel.daemon.module.payment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.template.TemplateDescriptor;
import pro.obvarel.daemon.template.TemplateEngine;
import pro.obvarel.daemon.web.app.selfservice.PaymentHandler;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDriver;
import pro.obvarel.hardware.fiscalizator.FiscalizatorJob;
import pro.obvarel.hardware.fiscalizator.FiscalizatorResult;
import pro.obvarel.model2.sale.cart.CartItemDto;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.util.FiscalItemMapper;

import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalOperationBuilder;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

public class DefaultKkmJob implements PrinterJob2 {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultKkmJob.class);
    private final WebServer webServer;
    private final CashlessOperation operation;
    private final PaymentDto payment;
    private final FiscalizatorDriver fiscalizator;
    /**
     * Written by CloudCallback.complete when the external fiscalizer succeeds; abort reads it to
     * tell whether the operation was already fiscalized.
     */
    private FiscalizatorResult fiscalizatorResult;

    public DefaultKkmJob(WebServer webServer, CashlessOperation operation, PaymentDto payment) {
        this.webServer = webServer;
        this.operation = operation;
        this.payment = payment;
        // The fiscalizer is looked up once, at construction. It may be null, which is checked
        // before each use.
        this.fiscalizator = Services.getFiscalizer();
    }

    @Override
    public void execute(PrinterDevice printer) {
        LOG.info("Run DefaultKkmJob");
        // The driver path runs only when both a driver and a payment are present. The return stops
        // the fiscalizer and plain paths from also running.
        if (printer.getDriver() != null && payment != null) {
            printFiscalDocument(printer);
            return;
        }
        // Printing is deferred here. CloudCallback prints the plain ticket once the fiscalizer
        // answers: with its result on success, or with none on failure. The operation is sent with
        // an empty message.
        if (fiscalizator != null && fiscalizator.isOk()) {
            LOG.info("External fiscalizator exist, make fiscalization");
            fiscalizator.addJob(new CloudCallback(printer, buildFiscalOperation("")));
            return;
        } else {
            printSimpleDocument(printer, null);
        }
    }

    /**
     * The template is rendered first because its first page becomes the message of the fiscal
     * operation. For example, three pages put page 0 into the fiscal document, and pages 1 and 2
     * then print separately if they are not blank. The card slip follows when the card payment
     * carries one. Any Throwable, including a rendering error, goes to handleError, so the
     * listener still hears of the failure.
     */
    private void printFiscalDocument(PrinterDevice printer) {
        try {
            LOG.info("Print fiscal document");
            String[] doc = renderTicket(printer.getPrinterClass(), "sale.vm", null);
            FiscalOperation operation = buildFiscalOperation(doc[0]);
            List<FiscalizationDto> result = printer.getDriver().printFiscalOperation(operation);
            if (doc.length > 1) {
                for (int i = 1; i < doc.length; i++) {
                    if (doc[i].isBlank()) {
                        continue;
                    }
                    printer.print(doc[i]);
                }
            }
            LOG.info("Fiscalization data: {}", result);
            if (payment.getCardPayment() != null && payment.getCardPayment().getReceipt() != null) {
                LOG.info("Print slip");
                String slip = payment.getCardPayment().getReceipt();
                slip = replaceRubleSign(slip);
                printer.print(slip);
            }
            LOG.info("Success!");
            finishSuccess(result, null);
        } catch (Throwable t) {
            handleError(t, null);
        }
    }

    /**
     * Replaces each occurrence of one fixed character with another before the slip is printed.
     * Null or empty text passes through unchanged.
     */
    private static String replaceRubleSign(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return s.replace("\u20bd", "\u0420");
    }

    /**
     * Prints each non-blank page of the ticket. When the external fiscalizer returned a result, it
     * reaches the template as "fiscal". Driver fiscalizations are always null on this path.
     * Failures are caught as Exception and reported with the same fiscalizer result.
     */
    private void printSimpleDocument(PrinterDevice printer, FiscalizatorResult fiscalizatorResult) {
        try {
            LOG.info("Print simple pos document");
            for (String page : renderTicket(printer.getPrinterClass(), "sale.vm", fiscalizatorResult)) {
                if (page.isBlank()) {
                    LOG.info("Skip blank doc\n");
                    continue;
                }
                printer.print(page);
                LOG.info("Success!\n");
            }
            finishSuccess((List<FiscalizationDto>) null, fiscalizatorResult);
        } catch (Exception t) {
            handleError(t, fiscalizatorResult);
        }
    }

    /**
     * Builds the template context from the operation and the payment. printObjects are added after
     * the standard keys, so they override any key they share. "fiscal" is added last and only when
     * a fiscalizer result exists. The printer class is passed as the line width of the template
     * descriptor. Callers treat each returned element as a separately printed page.
     */
    private String[] renderTicket(int lineWidth, String programTemplate, FiscalizatorResult fiscal) {
        LOG.info("Get ticket image");
        Map<String, Object> context = new HashMap<>();
        context.put("docNumber", operation.getId());
        context.put("machineId", operation.getMachineId());
        context.put("order", operation.getOrder());
        context.put("items", operation.getOrder().getItems());
        context.put("cardPayment", payment.getCardPayment());
        context.put("loyalty", operation.getLoyaltyOperation());
        context.put("extPayments", operation.getExtPaymentOperations());
        Map<String, Object> printObjects = operation.getPrintObjects();
        if (printObjects != null) {
            context.putAll(printObjects);
        }
        if (fiscal != null) {
            context.put("fiscal", fiscal);
        }

        TemplateDescriptor options = new TemplateDescriptor(lineWidth, operation.getTemplate(), programTemplate);
        String[] docImage = TemplateEngine.process(options, context);
        LOG.info("Result: {}", Arrays.toString(docImage));
        return docImage;
    }

    /**
     * While the fiscalizer is available and no fiscal result has arrived yet, the operation is
     * still sent for fiscalization. ErrorCallback then reports the original error after the
     * fiscalizer answers, and handleError is not called here. In every other case the error is
     * reported at once, with no fiscal data.
     */
    @Override
    public void abort(Throwable t) {
        if (fiscalizator != null && fiscalizator.isOk()) {
            if (fiscalizatorResult == null) {
                LOG.info("External fiscalizator exist, make fiscalization");
                fiscalizator.addJob(new ErrorCallback(buildFiscalOperation(""), t));
                return;
            } else {
                LOG.info("Already fiscalized");
            }
        }
        handleError(t, null);
    }

    /**
     * Logs and tracks the error, then reports failure. fiscalResult lets a failed job still carry
     * data from the external fiscalizer.
     */
    private void handleError(Throwable t, FiscalizatorResult fiscalResult) {
        LOG.error("Error on print receipt", t);
        ErrorTracker.logException(t);
        notifyResult(false, null, fiscalResult);
    }

    private void finishSuccess(List<FiscalizationDto> fiscalization, FiscalizatorResult apiFiscalization) {
        notifyResult(true, fiscalization, apiFiscalization);
    }

    /**
     * The web socket message goes out first, then the listener receives onPrinted and onPaid with
     * the same PrintResult, and onFinished comes last. Each caller passes null for one of the two
     * fiscal sources, which PrintResult requires.
     */
    private void notifyResult(boolean result, List<FiscalizationDto> fiscalizationList, FiscalizatorResult fiscalizatorResult) {
        PrintResult printResult = new PrintResult(result, fiscalizationList, fiscalizatorResult);
        webServer.enqueue(new WebSocketMessage(PaymentHandler.receiptResultPath, printResult));
        operation.getListener().onPrinted(printResult);
        operation.getListener().onPaid(payment, printResult);
        operation.getListener().onFinished();
    }

    /**
     * Builds a fiscal operation keyed by the operation id. It holds every order item and its
     * nested items, the three order sums and the receipt delivery options. It also carries the
     * cashless sum and a payment attribute from PaymentReceiptPrinter. The prepayment sum includes
     * external prepayment: an order prepayment of 500 plus an external prepayment of 200 gives
     * 700.
     */
    private FiscalOperation buildFiscalOperation(String message) {
        FiscalOperationBuilder op = new FiscalOperationBuilder(operation.getId())
                .setPointOfSales(Services.getReferences().createPointOfSales());

        for (CartItemDto item : operation.getOrder().getItemsByTree()) {
            op.addItems(FiscalItemMapper.toFiscalItems(item));
        }

        ExtPaymentOperationsDto.Totals extTotals = operation.getExtPaymentOperations() != null ?
                operation.getExtPaymentOperations().getTotals() : null;
        op.setPrepaymentSum(operation.getOrder().getPrePaymentSum() + (extTotals != null ? extTotals.getPrepaymentSum() : 0))
                .setPostpaymentSum(operation.getOrder().getPostPaymentSum())
                .setNettingSum(operation.getOrder().getNettingSum())
                .setMessage(message);

        Receipt receipt = this.operation.getReceipt();
        if (receipt != null) {
            LOG.info("Set print options: {}", receipt);
            op.setPrintReceipt(receipt.isPrint());
            // A recipient is set only when the receipt is not to be printed.
            if (!receipt.isPrint()) {
                op.setRecipient(receipt.getRecipient());
            }
        }

        op.setCashlessSum(payment.getCashlessSum());

        PaymentReceiptPrinter.printPayments(op, payment);

        return op.build();
    }

    /**
     * Callback handed to the external fiscalizer. Both outcomes end in printing the plain ticket,
     * so a ticket is printed even when cloud fiscalization fails.
     */
    private class CloudCallback implements FiscalizatorJob {
        private final PrinterDevice printer;
        private final FiscalOperation operation;

        public CloudCallback(PrinterDevice printer, FiscalOperation operation) {
            this.printer = printer;
            this.operation = operation;
        }

        @Override
        public FiscalOperation getOperation() {
            return this.operation;
        }

        @Override
        public void complete(FiscalizatorResult result) {
            // Stored before printing, so a later abort sees the operation as fiscalized and does
            // not resend it.
            fiscalizatorResult = result;
            LOG.info("Cloud fiscalization result: {}", result);
            printSimpleDocument(printer, result);
        }

        @Override
        public void fail() {
            LOG.error("Error on cloud fiscalization");
            printSimpleDocument(printer, null);
        }
    }

    /**
     * Used after abort. The fiscalizer's answer decides only whether the failure report carries
     * fiscal data; the job is reported as failed either way.
     */
    private class ErrorCallback implements FiscalizatorJob {
        private final FiscalOperation operation;
        private final Throwable t;

        public ErrorCallback(FiscalOperation operation, Throwable t) {
            this.operation = operation;
            this.t = t;
        }

        @Override
        public FiscalOperation getOperation() {
            return this.operation;
        }

        @Override
        public void complete(FiscalizatorResult result) {
            handleError(t, result);
        }

        @Override
        public void fail() {
            handleError(t, null);
        }
    }

    @Override
    public String toString() {
        return "DefaultKkmJob{" +
                ", operation=" + operation +
                ", payment=" + payment +
                '}';
    }
}
