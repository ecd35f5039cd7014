/*
 * Drives card payment of a self-checkout cart through the HTTP routes of a RoutesSupport harness,
 * with an emulated POS terminal built from a properties file. Each payment first sets the
 * operation from CART and only then calls the POS init route, because init before an operation is
 * refused with code 107. setUp registers document and machine number generators with the static
 * Services and waits for the POS to report ok. tearDown closes the harness and clears the
 * fiscalizer set through Services. Results are checked through what the harness saw pushed or
 * queued, not only through the HTTP answers.
 */
package pro.obvarel.daemon.web.app.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.sequence.DocumentNumberGenerator;
import pro.obvarel.daemon.app.sequence.MachineIdGenerator;
import pro.obvarel.daemon.app.sequence.PointIdSupplier;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.web.RoutesSupport;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDevice;
import pro.obvarel.hardware.fiscalizator.ObvarelFiscalizatorFactory;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosFactory;
import ru.torteza.pos.PosHandle;
import stub.server.FiscalizatorServer;

/**
 * Card payment of a self checkout cart, registered as ObvarelApplication does (POS emulator from
 * pos.properties, sequences under the test directory): without a receipt printer, and with the stub
 * printer and the fiscalizator stand-in of stubs/ from fiscalizator.properties.
 */
class CashlessPaymentRoutesTest {
    /**
     * One item priced 15000 with count 1000; the queued-sale assertion looks for the 15000 figure,
     * so a price change here means changing that check too.
     */
    static final String CART = "{\"order\":{\"items\":[{\"product\":{\"id\":1,\"name\":\"Tea\"},"
            + "\"price\":15000,\"count\":1000,\"paymentMethod\":4}]}}";

    @TempDir
    File dir;

    private RoutesSupport app;
    private PosDevice pos;
    private HttpServer service;

    @BeforeEach
    void setUp() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        // Both number generators keep their sequences in files under the per-test temporary
        // directory, so each test starts with its own sequences.
        Services.register(new DocumentNumberGenerator(new File(dir, "txn"), new PointIdSupplier(app.references)));
        Services.register(new MachineIdGenerator(new File(dir, "mch"), "A"));
        PosHandle posHandle = PosFactory.createDevice(RoutesSupport.write(dir, "pos.properties", "type=emulator\n"), new File(dir, "pos"));
        // The POS worker threads are handed to the harness before the device is polled for
        // readiness.
        app.start(posHandle.getWorkerThreads());
        pos = posHandle.getPos();
        // Waits at most 50 × 100 ms = 5 s for the emulator to report ok; the loop does not fail on
        // timeout, so a slow start shows up later as a failed payment step.
        for (int i = 0; i < 50 && !pos.isOk(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterEach
    void tearDown() {
        app.close();
        // Services is static, so a fiscalizer registered by one test would otherwise still be set
        // in the next.
        Services.setFiscalizer(null);
        // Only the fiscalization test starts the HTTP service; stop(0) shuts it down without
        // waiting for open exchanges.
        if (service != null) {
            service.stop(0);
        }
    }

    /** The payment routes with the given receipt printer. */
    private void register(PrinterEventHandler printer) {
        // The second PaymentModule argument is null here; the printer argument is null in the
        // tests that run without a receipt printer.
        PaymentModule paymentModule = new PaymentModule(pos, null, printer, app.webServer);
        // Both handlers are needed: the operation is set through PaymentHandler and the terminal
        // is started through CashlessPaymentHandler.
        app.router.register(PaymentHandler.basePath, new PaymentHandler(app.webApp, app.webServer));
        app.router.register(CashlessPaymentHandler.basePath,
                new CashlessPaymentHandler(app.webApp, app.webServer, paymentModule, app.dataStorage));
    }

    /**
     * Opens a selfCheckout session, sets the cart and starts the terminal, asserting code 0 at
     * each step.
     */
    private UUID paySale() {
        UUID sale = app.open("selfCheckout");
        assertEquals(0, app.post(PaymentHandler.setOperationPath, sale, CART).getCode());
        assertEquals(0, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());
        return sale;
    }

    @Test
    void paidCartIsPushedAndQueuedAsSale() throws Exception {
        register(null);
        UUID sale = paySale();

        // The result pushed to this path must carry an accessCode field.
        String result = app.awaitPush("/obvarel/local/app/payment/cashless/pos/result");
        assertNotNull(result);
        assertTrue(result.contains("\"accessCode\""), result);
        // One queued entry is awaited, and it must name this session's UUID and the cart price.
        String queued = app.awaitQueued(1);
        assertTrue(queued.contains(sale.toString()) && queued.contains("15000"), queued);
    }

    @Test
    void refusedInitLeavesTheSessionFreeForThePayment() {
        register(null);
        UUID sale = app.open("selfCheckout");
        // no operation set yet: "Use first"
        assertEquals(107, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());

        // After the refused init the same session still accepts the operation and a second init,
        // so a refusal leaves the session usable.
        assertEquals(0, app.post(PaymentHandler.setOperationPath, sale, CART).getCode());
        assertEquals(0, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());
    }

    @Test
    void saleIsFiscalizedByTheFiscalizatorService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // fiscalizator URL is written; the answers come from fiscalizator.json in the stubs data
        // directory beside basedir.
        service = FiscalizatorServer.start(0, Paths.get(System.getProperty("basedir"), "..", "stubs", "data", "fiscalizator.json"));
        Services.register(app.references);
        FiscalizatorDevice fiscalizator = ObvarelFiscalizatorFactory.create(RoutesSupport.write(dir, "fiscalizator.properties",
                "type=oofdkz\nurl=http://127.0.0.1:" + service.getAddress().getPort() + "\npin.admin=1234\npin.operator=5678\n"));
        Services.register(fiscalizator.getDriver());
        app.start(fiscalizator.getThreads());
        PrinterAccess printer = PrinterFactory.createFromFile(RoutesSupport.write(dir, "printer.properties", "class=stub\n"),
                LoggerFactory.getLogger("printer"));
        app.start(printer.getThreads());
        // The same 5 s readiness wait as in setUp, here for the fiscal driver before any payment
        // is made.
        for (int i = 0; i < 50 && !fiscalizator.getDriver().isOk(); i++) {
            Thread.sleep(100);
        }
        // The routes are registered only now, with the printer handler, so the payment goes on to
        // the printer and its receipt push.
        register(printer.getPrinter());
        paySale();

        // the register and fiscal id the service answered, in the receipt of the stub printer
        String result = app.awaitPush(PaymentHandler.receiptResultPath.getPath());
        assertNotNull(result);
        assertTrue(result.contains("\"success\":true") && result.contains("\"legalName\":\"Sample organization\"")
                && result.contains("\"fiscalId\""), result);
    }
}
