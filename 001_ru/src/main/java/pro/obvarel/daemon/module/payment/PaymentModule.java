/*
 * Starts cashless payments and turns their asynchronous results into web socket messages, listener
 * calls and a receipt print job. The payment kinds are zero-sum "void", SBP, bank card through the
 * POS terminal, and SberBio through the terminal's listener. Each start method checks the payable
 * sum and device state, throws PaymentModuleException on bad input, and hands a listener to the
 * device. On success that listener calls processPayment. processPayment decides whether to print,
 * notifies web clients, reports PaymentResult(0), then either queues a printer job or finishes the
 * operation itself.
 */
package pro.obvarel.daemon.module.payment;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.AppConfig;
import pro.obvarel.daemon.app.StaticUrlBuilder;
import pro.obvarel.daemon.module.payment.sbp.SbpJob;
import pro.obvarel.daemon.module.payment.sbp.SbpListener;
import pro.obvarel.daemon.module.payment.sbp.SbpOperation;
import pro.obvarel.daemon.module.payment.sbp.SbpPaymentModule;
import pro.obvarel.daemon.web.app.selfservice.CashlessPaymentHandler;
import pro.obvarel.daemon.web.app.selfservice.SelfieHashRequest;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.model2.sale.payment.PaymentBuilder;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosEventListener;
import ru.torteza.pos.PosPaymentRequest;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.sberbio.SberBioOperation;

public class PaymentModule {
    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.module.payment.PaymentModule");
    /**
     * May be null; both terminal-based payment paths check it before use.
     */
    private final PosDevice posTerminal;
    private final SbpPaymentModule sbpModule;
    /**
     * May be null. processPayment then prints nothing and finishes the operation directly.
     */
    private final PrinterEventHandler printer;
    private final WebServer webServer;

    public PaymentModule(PosDevice posTerminal, SbpPaymentModule sbpModule, PrinterEventHandler printer, WebServer webServer) {
        this.posTerminal = posTerminal;
        this.sbpModule = sbpModule;
        this.printer = printer;
        this.webServer = webServer;
    }

    /**
     * Сразу отправим в кассу (платежа не будет)
     *
     * @param operation запрос
     * @throws PaymentModuleException неверная сумма
     */
    public void startVoidPayment(CashlessOperation operation) throws PaymentModuleException {
        // Only a zero sum is accepted. Processing is scheduled one second later on the app runner,
        // so this call returns before any result message goes out. Any nonzero sum, positive or
        // negative, is logged to ErrorTracker and thrown.
        logger.info("Try to start void payment");

        // Сумма оплаты определяется суммой заказа
        long payableSum = operation.getPayableSum();
        logger.info("Payment sum: {}", payableSum);

        if (payableSum == 0) {
            Services.getAppRunner().schedule(() -> {
                // The payment carries no card or SBP data, so processPayment sends it on
                // voidResultPath.
                PaymentDto payment = new PaymentBuilder()
                        .setExtPaymentOperations(operation.getExtPaymentOperations())
                        .build();

                processPayment(operation, payment);
            }, 1000, TimeUnit.MILLISECONDS);
        } else {
            ErrorTracker.logError("Wrong total sum: " + payableSum);

            throw new PaymentModuleException("Wrong sum: " + payableSum);
        }
    }

    /**
     * Оплата через сбп
     *
     * @param operation запрос
     * @param version   версия запроса
     * @throws PaymentModuleException неверная сумма
     */
    public void startSbpPayment(CashlessOperation operation, int version) throws PaymentModuleException {
        // Positive sums become an SbpJob whose result arrives later at SbpPaymentListener. A zero
        // sum throws without an ErrorTracker entry, while a negative sum is tracked and then
        // thrown. For example, 0 only throws, but -100 is tracked and thrown.
        logger.info("Try to start sbp-payment");

        // Сумма оплаты определяется суммой заказа
        long payableSum = operation.getPayableSum();
        logger.info("Payment sum: {}", payableSum);

        if (payableSum > 0) {
            logger.info("Try to add pos-terminal job");

            sbpModule.addJob(new SbpJob(new SbpOperation(operation.getId(), version, payableSum), new SbpPaymentListener(operation)));

            logger.info("Success, wait for result!");
        } else if (payableSum == 0) {
            throw new PaymentModuleException("Wrong sum: " + payableSum);
        } else {
            ErrorTracker.logError("Wrong total sum: " + payableSum);

            throw new PaymentModuleException("Wrong sum: " + payableSum);
        }
    }

    /**
     * Cancels through the SBP module. No operation listener is called here.
     */
    public void stopSbpPayment() {
        sbpModule.cancel();
    }

    /**
     * Оплата банковской картой (пос-терминал)
     *
     * @param operation данные оплаты
     * @throws PaymentModuleException ошибка пос-терминала или неверная сумма
     */
    public void startPosPayment(CashlessOperation operation) throws PaymentModuleException {
        // Wraps terminal exceptions in PaymentModuleException, so callers handle a single
        // exception type.
        try {
            sendToPos(operation);
        } catch (TortezaPosException e) {
            throw new PaymentModuleException(e);
        }
    }

    private void sendToPos(CashlessOperation operation) throws PaymentModuleException, TortezaPosException {
        // Checks run in this order: terminal present, terminal operable, then the sum, which
        // follows the same rules as SBP. The request carries a CardPaymentListener for the outcome
        // and a PosProgressListener for progress events.
        logger.info("Try to start pos-payment");

        if (posTerminal == null) {
            throw new PaymentModuleException("Pos-terminal is not exist");
        }

        if (!posTerminal.isOk()) {
            throw new PaymentModuleException("Pos-terminal is not operable");
        }

        // Сумма оплаты определяется суммой заказа
        long payableSum = operation.getPayableSum();
        logger.info("Payment sum: {}", payableSum);

        if (payableSum > 0) {
            logger.info("Try to add pos-terminal job");
            PosPaymentRequest posOperation = new PosPaymentRequest(
                    operation.getId(),
                    new Sum(payableSum, AppConfig.getCurrency()),
                    new CardPaymentListener(operation),
                    new PosProgressListener()
            );

            posTerminal.startOperation(posOperation);

            logger.info("Success, wait for result!");
        } else if (payableSum == 0) {
            throw new PaymentModuleException("Wrong sum: " + payableSum);
        } else {
            ErrorTracker.logError("Wrong total sum: " + payableSum);

            throw new PaymentModuleException("Wrong sum: " + payableSum);
        }
    }

    public void startSberBioPayment(SelfieHashRequest request, CashlessOperation operation) throws PaymentModuleException {
        // Wraps terminal exceptions the same way startPosPayment does.
        try {
            sendToSberBio(request, operation);
        } catch (TortezaPosException e) {
            throw new PaymentModuleException(e);
        }
    }

    private void sendToSberBio(SelfieHashRequest request, CashlessOperation operation) throws PaymentModuleException, TortezaPosException {
        // Uses the same terminal and sum checks as sendToPos. It also requires the SberBio
        // listener and wraps the POS request with a selfie file and hash.
        logger.info("Try to start sber bio pos-payment");

        if (posTerminal == null) {
            throw new PaymentModuleException("Pos-terminal is not exist");
        }

        if (!posTerminal.isOk()) {
            throw new PaymentModuleException("Pos-terminal is not operable");
        }

        // SberBio needs the terminal's SberBio listener. The operation is started through the listener, not the
        // terminal itself.
        if (posTerminal.getSberBioListener() == null) {
            throw new PaymentModuleException("Pos-terminal is not supports sber bio");
        }

        // Сумма оплаты определяется суммой заказа
        long payableSum = operation.getPayableSum();
        logger.info("Payment sum: {}", payableSum);

        if (payableSum > 0) {
            logger.info("Try to add sber bio pos-terminal job");

            PosPaymentRequest posOperation = new PosPaymentRequest(
                    operation.getId(),
                    new Sum(payableSum, AppConfig.getCurrency()),
                    new CardPaymentListener(operation),
                    new PosProgressListener()
            );

            // The file comes from FileUtils2 for "data/selfie" and "sberbio.jpg". The hash comes
            // from the request, and both wrap the same POS request a card payment would use.
            SberBioOperation sberBioOperation = new SberBioOperation(FileUtils2.getFile("data/selfie", "sberbio.jpg"),
                    request.getSelfieHash(), posOperation);

            posTerminal.getSberBioListener().startOperation(sberBioOperation);

            logger.info("Success, wait for result!");
        } else if (payableSum == 0) {
            throw new PaymentModuleException("Wrong sum: " + payableSum);
        } else {
            ErrorTracker.logError("Wrong total sum: " + payableSum);

            throw new PaymentModuleException("Wrong sum: " + payableSum);
        }
    }

    /**
     * Обработка платежа
     */
    private void processPayment(CashlessOperation operation, PaymentDto payment) {
        // Order matters: web clients and the listener's onPaymentResult are notified before the
        // print job is queued. The receipt type is 0 with no printer or when fiscalization is
        // skipped, 2 when the printer state has flag 256 or the printer is not OK, and 1
        // otherwise.
        logger.info("Process payment: {}", payment);

        int processReceiptType = 0;
        boolean makePrint = false;
        if (printer != null) {
            // Skipping depends on the payment and the order's item sum. When skipped, no job is
            // queued and the operation is finished below.
            boolean skipFiscalization = payment.isSkipFiscalization(operation.getOrder().getItemsSum());
            if (!skipFiscalization) {
                makePrint = true;
                processReceiptType = printer.getState().hasFlag(256) || !printer.isOk() ? 2 : 1;
            } else {
                logger.info("Payment has a special composition and does not require fiscalization");
            }
        }
        // The code is 0 because processPayment is reached only from the success paths: void, card
        // result and SBP Success.
        PaymentResult paymentResult = new PaymentResult(0);

        logger.info("Make print: {}", makePrint);

        // передадим данные операции для клиента
        WebSocketPath webPaymentPath = CashlessPaymentHandler.voidResultPath;
        // Card data takes precedence over SBP data. A payment with neither, as startVoidPayment
        // builds it, stays on voidResultPath.
        if (payment.getCardPayment() != null) webPaymentPath = CashlessPaymentHandler.posResultPath;
        else if (payment.getSbpPayment() != null) webPaymentPath = CashlessPaymentHandler.sbpPaySuccessPath;
        StaticUrlBuilder staticUrlBuilder = Services.getStaticUrlBuilder();
        // receiptUrl is null when no StaticUrlBuilder is registered.
        WebPaymentResult.Data webPaymentResultData = new WebPaymentResult.Data(
            operation.getId(),
            operation.getAccessCode(),
            staticUrlBuilder != null ? staticUrlBuilder.buildUrl(operation.getId(), operation.getAccessCode()) : null,
            processReceiptType
        );
        WebPaymentResult webPaymentResult = new WebPaymentResult(webPaymentResultData);
        webServer.enqueue(
            new WebSocketMessage(webPaymentPath, webPaymentResult)
        );

        // сообщим результат операции
        operation.getListener().onPaymentResult(paymentResult);

        // On the print branch this method does not call onPaid or onFinished. The queued job
        // receives the operation and the payment instead.
        if (makePrint) {
            logger.info("Add printer job");

            printer.addJob(new DefaultKkmJob(
                    webServer,
                    operation,
                    payment
            ));

            logger.info("Done!");
        } else {
            operation.getListener().onPaid(payment, null);
            operation.getListener().onFinished();
        }
    }

    /**
     * Sends the path with a null payload, so the path alone signals the event.
     */
    private void sendPath(WebSocketPath path) {
        webServer.enqueue(new WebSocketMessage(path, null));
    }

    /**
     * On success, builds a PaymentDto from the terminal result plus the external operations and
     * processes it. On error, forwards the cause id to clients and to the operation listener. That
     * id must be nonzero, because WebPaymentResult rejects error code 0 without data.
     */
    private class CardPaymentListener implements PosResultListener {
        private final CashlessOperation operation;

        public CardPaymentListener(CashlessOperation operation) {
            this.operation = operation;
        }

        @Override
        public void onPaymentResult(CardPaymentResult data) {
            logger.info("Success, process payment");

            PaymentDto payment = new PaymentBuilder(data)
                    .setExtPaymentOperations(operation.getExtPaymentOperations())
                    .build();

            processPayment(operation, payment);
        }

        @Override
        public void onError(ErrorCause cause) {
            logger.info("Payment error: {}", cause);

            PaymentResult paymentResult = new PaymentResult(cause.getId());

            webServer.enqueue(new WebSocketMessage(CashlessPaymentHandler.posResultPath, new WebPaymentResult(cause.getId())));

            operation.getListener().onPaymentResult(paymentResult);
        }
    }

    /**
     * Forwards the QR barcode to clients. A barcode error reports code 100 on sbpQrErrorPath. A
     * Success status processes the payment, and any other status reports code 101 on
     * sbpPayErrorPath.
     */
    private class SbpPaymentListener implements SbpListener {
        private final CashlessOperation operation;

        public SbpPaymentListener(CashlessOperation operation) {
            this.operation = operation;
        }

        @Override
        public void onBarcode(String barcode) {
            logger.info("onBarcode: {}", barcode);

            webServer.enqueue(new WebSocketMessage(CashlessPaymentHandler.sbpQrSuccessPath, barcode));
        }

        @Override
        public void onBarcodeError() {
            logger.info("onBarcodeError");

            sendPath(CashlessPaymentHandler.sbpQrErrorPath);

            PaymentResult paymentResult = new PaymentResult(100);
            operation.getListener().onPaymentResult(paymentResult);
        }

        @Override
        public void onStatus(SbpStatusResponseDto response) {
            logger.info("onPaymentResult: {}", response);

            if (response.getStatus() == SbpStatusResponseDto.Status.Success) {
                PaymentDto payment = new PaymentBuilder(response.getSbpPayment())
                        .setExtPaymentOperations(operation.getExtPaymentOperations())
                        .build();

                processPayment(operation, payment);
            } else {
                sendPath(CashlessPaymentHandler.sbpPayErrorPath);

                PaymentResult paymentResult = new PaymentResult(101);
                operation.getListener().onPaymentResult(paymentResult);
            }
        }
    }

    /**
     * Forwards terminal status codes to posEventPath and text messages to posPinPath unchanged.
     */
    private class PosProgressListener implements PosEventListener {
        @Override
        public void onStatusCode(int code) {
            webServer.enqueue(new WebSocketMessage(CashlessPaymentHandler.posEventPath, code));
        }

        @Override
        public void onMessage(String message) {
            webServer.enqueue(new WebSocketMessage(CashlessPaymentHandler.posPinPath, message));
        }
    }
}
