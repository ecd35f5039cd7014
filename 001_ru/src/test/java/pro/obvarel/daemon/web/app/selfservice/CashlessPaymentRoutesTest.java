package pro.obvarel.daemon.web.app.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.sequence.DocumentNumberGenerator;
import pro.obvarel.daemon.app.sequence.MachineIdGenerator;
import pro.obvarel.daemon.app.sequence.PointIdSupplier;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosFactory;
import ru.torteza.pos.PosHandle;

/**
 * Card payment of a self checkout cart, registered as ObvarelApplication does (POS emulator from
 * pos.properties, no receipt printer, sequences under the test directory).
 */
class CashlessPaymentRoutesTest {
    static final String CART = "{\"order\":{\"items\":[{\"product\":{\"id\":1,\"name\":\"Tea\"},"
            + "\"price\":15000,\"count\":1000,\"paymentMethod\":4}]}}";

    @TempDir
    File dir;

    private RoutesSupport app;

    @BeforeEach
    void setUp() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        Services.register(new DocumentNumberGenerator(new File(dir, "txn"), new PointIdSupplier(app.references)));
        Services.register(new MachineIdGenerator(new File(dir, "mch"), "A"));
        PosHandle posHandle = PosFactory.createDevice(RoutesSupport.write(dir, "pos.properties", "type=emulator\n"), new File(dir, "pos"));
        app.start(posHandle.getWorkerThreads());
        PosDevice pos = posHandle.getPos();
        PaymentModule paymentModule = new PaymentModule(pos, null, null, app.webServer);
        app.router.register(PaymentHandler.basePath, new PaymentHandler(app.webApp, app.webServer));
        app.router.register(CashlessPaymentHandler.basePath,
                new CashlessPaymentHandler(app.webApp, app.webServer, paymentModule, app.dataStorage));
        for (int i = 0; i < 50 && !pos.isOk(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void paidCartIsPushedAndQueuedAsSale() throws Exception {
        UUID sale = app.open("selfCheckout");
        assertEquals(0, app.post(PaymentHandler.setOperationPath, sale, CART).getCode());
        assertEquals(0, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());

        String result = app.awaitPush("/obvarel/local/app/payment/cashless/pos/result");
        assertNotNull(result);
        assertTrue(result.contains("\"accessCode\""), result);
        String queued = app.awaitQueued(1);
        assertTrue(queued.contains(sale.toString()) && queued.contains("15000"), queued);
    }

    @Test
    void refusedInitLeavesTheSessionFreeForThePayment() {
        UUID sale = app.open("selfCheckout");
        // no operation set yet: "Use first"
        assertEquals(107, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());

        assertEquals(0, app.post(PaymentHandler.setOperationPath, sale, CART).getCode());
        assertEquals(0, app.post(CashlessPaymentHandler.posInitPath, sale, "{}").getCode());
    }
}
