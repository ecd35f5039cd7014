/*
 * Prints a sale receipt for one PrintData and reports the outcome to web clients. execute picks
 * one of three routes: a fiscal receipt through the printer's driver when both a driver and a
 * payment exist, cloud fiscalization through the external fiscalizer followed by a plain template
 * print, or a plain template print alone. The routes end in sendPrintResult, which enqueues a
 * PrintResult on PaymentHandler.receiptResultPath whether the print succeeded or failed.
 * fiscalizatorResult is the only mutable field: the cloud callback writes it, and abort reads it
 * to decide whether to fiscalize again before reporting the error.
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
import pro.obvarel.daemon.web.app.selfservice.PaymentOperation;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDriver;
import pro.obvarel.hardware.fiscalizator.FiscalizatorJob;
import pro.obvarel.hardware.fiscalizator.FiscalizatorResult;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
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

/**
 * Кассовое задание по-умолчанию (2)
 */
public class DefaultKkmJob2 implements PrinterJob2 {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.module.payment.DefaultKkmJob");
    /**
     * Pretty-printing mapper shared by all jobs, used here only to log the print data at the start
     * of execute.
     */
    private static final JsonMapper prettyJson = JsonMappers.create(true);

    private final WebServer webServer;
    private final PrintData printData;

    /**
     * Looked up from Services once, at construction. It may be null, so each use checks for null
     * and isOk first.
     */
    private final FiscalizatorDriver fiscalizator;
    /**
     * Written only by CloudFiscalizationCallback.complete, from the fiscalizer's callback. A
     * non-null value tells abort that cloud fiscalization already succeeded.
     */
    private FiscalizatorResult fiscalizatorResult;

    public DefaultKkmJob2(WebServer webServer, PrintData printData) {
        this.webServer = webServer;
        this.printData = printData;

        fiscalizator = Services.getFiscalizer();
    }

    /**
     * The work happens here or in a later fiscalizer callback. On the cloud route this method
     * returns before anything is printed.
     */
    @Override
    public void execute(PrinterDevice printer) {
        logger.info("Print object:\n {}\n", prettyJson.toJson(printData));

        // The driver route needs both a driver and a payment. A payment without a driver goes on
        // to the fiscalizer check below.
        if (printer.getDriver() != null && printData.getPayment() != null) {
            printFiscalDocument(printer);
        } else {
            if (fiscalizator != null && fiscalizator.isOk()) {
                logger.info("External fiscalizator exist, make fiscalization");

                // The message is empty because no template has been rendered yet. The template is
                // rendered after fiscalization, so it can include the result.
                FiscalOperation fiscalOperation = buildFiscalOperation("");
                fiscalizator.addJob(new CloudFiscalizationCallback(printer, fiscalOperation));
            } else {
                // With a null result the template is rendered without the "fiscal" parameter.
                printPlainDocument(printer, null);
            }
        }
    }

    /**
     * Renders the template using the printer class as the line width. The first rendered line
     * becomes the fiscal operation's message, and the remaining lines are printed as separate
     * documents after the fiscal receipt. Any Throwable, driver errors included, is reported
     * through onPrintError with no fiscal result.
     */
    private void printFiscalDocument(PrinterDevice printer) {
        try {
            logger.info("Print fiscal document");

            String[] lines = renderTemplate(printer.getPrinterClass(), null);

            // If the template renders no lines, this index throws, and the catch below reports it
            // as a print error.
            FiscalOperation fiscalOperation = buildFiscalOperation(lines[0]);
            List<FiscalizationDto> fiscalizationData = printer.getDriver().printFiscalOperation(fiscalOperation);

            // Blank lines after the first are skipped. For example, ["msg", "", "footer"] prints
            // only "footer" after the fiscal receipt.
            if (lines.length > 1) {
                for (int i = 1; i < lines.length; i++)
                    if (!lines[i].isBlank())
                        printer.print(lines[i]);
            }

            logger.info("Fiscalization data: {}", fiscalizationData);

            // печатаем слип, если оплата по карте
            if (printData.getPayment().getCardPayment() != null && printData.getPayment().getCardPayment().getReceipt() != null) {
                // A slip is printed only when the card payment and its receipt text are both
                // present, so payments without card data get no slip.
                logger.info("Print slip");
                printer.print(normalizeCurrencySign(printData.getPayment().getCardPayment().getReceipt()));
            }

            logger.info("Success!");

            // Reached only when fiscalization and every print call return without throwing. It
            // reports success with the driver's fiscalization data and no cloud result.
            finishPrint(fiscalizationData, null);
        } catch (Throwable ex) {
            onPrintError(ex, null);
        }
    }

    // заменяет знак рубля на букву «Р»
    private static String normalizeCurrencySign(String s) {
        // Null and empty strings are returned unchanged. For example, "100 ₽" becomes "100 Р".
        return s == null || s.isEmpty() ? s : s.replace("₽", "Р");
    }

    /**
     * Prints every rendered line, blank ones included, then reports success carrying
     * fiscalizerResult. That value is null when execute calls this method directly or when cloud
     * fiscalization failed. The same value goes with the error report if printing throws.
     */
    private void printPlainDocument(PrinterDevice printer, FiscalizatorResult fiscalizerResult) {
        try {
            logger.info("Print simple pos document");
            String[] result = renderTemplate(printer.getPrinterClass(), fiscalizerResult);
            for (String r : result) {
                printer.print(r);
                logger.info("Success!\n");
            }

            finishPrint((List<FiscalizationDto>) null, fiscalizerResult);
        } catch (Throwable ex) {
            onPrintError(ex, fiscalizerResult);
        }
    }

    /**
     * Expects the operation and its order to be present. Either being null throws before the
     * template is processed. A null payment leaves the payment parameters out.
     */
    private String[] renderTemplate(int lineWidth, FiscalizatorResult fiscalizerResult) {
        // The template model always gets the order fields, gets payment fields only when a payment
        // exists, and gets "fiscal" only with a cloud result. The template must therefore cope
        // with these keys being absent.
        Map<String, Object> params = new HashMap<>();
        PaymentOperation operation = printData.getOperation();        
        params.put("docNumber", printData.getId());
        params.put("machineId", printData.getMachineId());
        params.put("order", operation.getOrder());
        params.put("items", operation.getOrder().getItems());
        params.put("loyalty", operation.getLoyaltyOperation());
        params.put("extPayments", operation.getExtPaymentOperations());
        params.put("extOrder", operation.getExtOrderId());
        PaymentDto payment = printData.getPayment();
        
        if (payment != null) {
            params.put("cardPayment", payment.getCardPayment());
            params.put("cashPayment", payment.getCashIncome());
        }

        // The cashback card needs cash income as well, so a card-only payment leaves this key out.
        if (payment != null && payment.getCashIncome() != null) {
            params.put("issuedCashBackCard", payment.getCashIncome().getIssuedCashbackCard());
        }        

        if (fiscalizerResult != null) {
            params.put("fiscal", fiscalizerResult);
        }

        TemplateDescriptor descriptor = new TemplateDescriptor(lineWidth, printData.getTemplate(), "sale.vm");

        String[] lines = TemplateEngine.process(descriptor, params);
        logger.info("Result: {}", Arrays.toString(lines));

        return lines;
    }

    /**
     * When the fiscalizer is usable and no cloud result is stored yet, queues a fallback
     * fiscalization whose callback reports the given error. Otherwise it reports the error at
     * once. This keeps a job that was already fiscalized in the cloud from being fiscalized twice.
     */
    @Override
    public void abort(Throwable e) {
        if (fiscalizator != null && fiscalizator.isOk()) {
            if (fiscalizatorResult == null) {
                logger.info("External fiscalizator exist, make fiscalization");

                FiscalOperation fiscalOperation = buildFiscalOperation("");
                // This callback reports a failed print in both outcomes. Only the attached fiscal
                // result differs.
                fiscalizator.addJob(new FallbackFiscalizationCallback(fiscalOperation, e));
            } else {
                logger.info("Already fiscalized");

                onPrintError(e, null);
            }
        } else {
            onPrintError(e, null);
        }
    }

    /**
     * Fiscalizer callback for execute's cloud route. On success it stores the result in the outer
     * field and prints with it. On failure it prints without fiscal data, so the reported outcome
     * then depends on the print alone.
     */
    private class CloudFiscalizationCallback implements FiscalizatorJob {
        private final PrinterDevice printer;
        private final FiscalOperation operation;

        public CloudFiscalizationCallback(PrinterDevice printer, FiscalOperation operation) {
            this.printer = printer;
            this.operation = operation;
        }

        @Override
        public FiscalOperation getOperation() {
            return operation;
        }

        @Override
        public void complete(FiscalizatorResult result) {
            logger.info("Cloud fiscalization result: {}", result);

            // The result is stored before printing, so an abort during the print sees that
            // fiscalization already happened.
            fiscalizatorResult = result;

            printPlainDocument(printer, result);
        }

        @Override
        public void fail() {
            logger.error("Error on cloud fiscalization");

            printPlainDocument(printer, null);
        }
    }

    /**
     * Used only by abort. Both outcomes report the stored error as a failed print, with the fiscal
     * result attached when fiscalization succeeded.
     */
    private class FallbackFiscalizationCallback implements FiscalizatorJob {
        private final FiscalOperation operation;
        private final Throwable error;

        public FallbackFiscalizationCallback(FiscalOperation operation, Throwable error) {
            this.operation = operation;
            this.error = error;
        }

        @Override
        public FiscalOperation getOperation() {
            return operation;
        }

        @Override
        public void complete(FiscalizatorResult result) {
            onPrintError(error, result);
        }

        @Override
        public void fail() {
            onPrintError(error, null);
        }
    }

    /**
     * Builds the fiscal operation from the order's items, the payment sums, the receipt options
     * and the payment details. The items are walked through getItemsByTree, and each record
     * expands through FiscalItemMapper into fiscal items. Payment fields are read without a null
     * check, so printData is expected to carry a payment.
     */
    private FiscalOperation buildFiscalOperation(String message) {
        PaymentDto payment = printData.getPayment();

        FiscalOperationBuilder builder = new FiscalOperationBuilder(printData.getId())
                .setPointOfSales(Services.getReferences().createPointOfSales());

        for (CartItemDto record : printData.getOperation().getOrder().getItemsByTree()) {
            builder.addItems(FiscalItemMapper.toFiscalItems(record));
        }

        // The prepayment sum is the payment's own prepayment plus the external operations'
        // prepayment total. For example, 500 + 200 gives 700, and with no external operations it
        // stays 500.
        ExtPaymentOperationsDto.Totals totalsData = payment.getExtPaymentOperations() != null
                ? payment.getExtPaymentOperations().getTotals()
                : null;
        builder.setPrepaymentSum(payment.getPrePaymentSum() + (totalsData != null ? totalsData.getPrepaymentSum() : 0))
                .setPostpaymentSum(payment.getPostPaymentSum())
                .setMessage(message)
                .setCashlessSum(payment.getCashlessSum())
                .setCashSum(payment.getCashSum());

        Receipt receipt = printData.getOperation().getReceipt();
        if (receipt != null) {
            logger.info("Set print options: {}", receipt);

            // When the paper receipt is off, the recipient is set instead. Receipt.getRecipient
            // falls back to a fixed address when the customer gave no contact.
            builder.setPrintReceipt(receipt.isPrint());

            if (!receipt.isPrint())
                builder.setRecipient(receipt.getRecipient());
        }

        PaymentReceiptPrinter.printPayments(builder, payment);

        return builder.build();
    }

    /**
     * The parameter, not the field, is what gets reported. The fallback callback passes in its own
     * result.
     */
    private void onPrintError(Throwable e, FiscalizatorResult fiscalizatorResult) {
        logger.error("Error on print receipt", e);
        ErrorTracker.logException(e);

        sendPrintResult(false, null, fiscalizatorResult);
    }

    private void finishPrint(List<FiscalizationDto> fiscalizationData, FiscalizatorResult fiscalizerResult) {
        sendPrintResult(true, fiscalizationData, fiscalizerResult);
    }

    /**
     * Sends one message per outcome on receiptResultPath. The web server delivers it later through
     * its queue.
     */
    private void sendPrintResult(boolean success, List<FiscalizationDto> fiscalizationData, FiscalizatorResult result) {
        PrintResult printResult = new PrintResult(success, fiscalizationData, result);
        webServer.enqueue(new WebSocketMessage(PaymentHandler.receiptResultPath, printResult));
    }

    @Override
    public String toString() {
        return "DefaultKkmJob2{" +
                "printData=" + printData +
                '}';
    }
}
