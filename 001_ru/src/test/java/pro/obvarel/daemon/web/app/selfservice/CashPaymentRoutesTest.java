/*
 * Builds a RoutesSupport, creates a manual cash acceptor from cashin.properties with its state
 * kept under the cash directory, starts its threads through RoutesSupport and registers the
 * payment and cash payment handlers. A self checkout sale is begun, given its cart, enabled,
 * credited with one note, disabled and cancelled, and the test checks the accept update push and
 * the queued packet.
 */
package pro.obvarel.daemon.web.app.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.module.payment.cash.CashPaymentModule;
import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashInFactory;
import ru.torteza.hdw.dev.cpd.DriverControl;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

/**
 * Cash payment of a self checkout cart, registered as ObvarelApplication does from
 * cashin.properties, on the manual bill acceptor emulator (no receipt printer).
 */
class CashPaymentRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void acceptedNoteIsPushedAndCancelledPaymentQueued() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        // The manual driver is configured for RUB and serialises its state under dir/cash with the
        // given file name pattern.
        CashDriver bvrHolder = CashInFactory.create(RoutesSupport.write(dir, "cashin.properties", "type=manual\ncurrency=RUB\n"),
                new DurableSerializator(new StoragePaths(new File(dir, "cash").getAbsolutePath(), "bvr.0{0}")));
        app.start(bvrHolder.getThreads());
        app.router.register(PaymentHandler.basePath, new PaymentHandler(app.webApp, app.webServer));
        app.router.register(CashPaymentHandler.basePath, new CashPaymentHandler(app.webApp, app.webServer,
                new CashPaymentModule(bvrHolder.getDevice(), app.webServer), app.dataStorage));

        // The cart is shared with CashlessPaymentRoutesTest; acceptance is begun before the cart
        // is set and enabled after it.
        UUID sale = app.open("selfCheckout");
        assertEquals(0, app.post(CashPaymentHandler.acceptBeginPath, sale, "{}").getCode());
        assertEquals(0, app.post(PaymentHandler.setOperationPath, sale, CashlessPaymentRoutesTest.CART).getCode());
        assertEquals(0, app.post(CashPaymentHandler.acceptEnablePath, sale, "{}").getCode());
        // a protected-mode note is credited without the emulator's stub key
        bvrHolder.getDriverControl().insertNote(1, DriverControl.Type.PROTECTED);
        // The credited note shows up as a push on the cash accept update url.
        String update = app.awaitPush("/obvarel/local/app/payment/cash/accept/update");
        assertNotNull(update);

        // cancel is refused while the acceptor is enabled
        assertEquals(107, app.post(CashPaymentHandler.acceptCancelPath, sale, "{}").getCode());
        // Disabling first is what lets the cancel below answer 0.
        assertEquals(0, app.post(CashPaymentHandler.acceptDisablePath, sale, "{}").getCode());
        assertEquals(0, app.post(CashPaymentHandler.acceptCancelPath, sale, "{}").getCode());

        String queued = app.awaitQueued(1);
        // on cancel the whole accepted sum is handed back on a cashback card
        assertTrue(queued.contains("\"cashSum\"") && queued.contains("\"issuedCashbackCard\""), queued);
    }
}
