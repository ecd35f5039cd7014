/*
 * Registers the cash device collection route the way the application does, on the manual bill
 * acceptor with a printer configured as class=stub, then puts a note into a box and collects it.
 * The printer's log4j output is captured in a StringWriter so the printed report can be checked.
 * The note is entered through a CashPaymentModule session, the test waits until the box counts it,
 * and the collect request must empty the box, queue an encashment record with the user as personId
 * and print a report with a count of 1. References, storage and printer are registered in static
 * registries, so tearDown clears the printer.
 */
package pro.obvarel.daemon.app.hardware.cash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.UUID;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.hardware.cash.collection.CollectionProcessor;
import pro.obvarel.daemon.module.payment.cash.CashPaymentModule;
import pro.obvarel.daemon.module.payment.cash.Keeper2;
import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashInFactory;
import ru.torteza.hdw.dev.cpd.DriverControl;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.storage.cash.StoreRegistry;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

/**
 * The cash device collection route, registered as ObvarelApplication does from cashin.properties,
 * on the manual bill acceptor emulator, with the stub printer (which prints into its log).
 */
class CashCollectionRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        // Services is static, so the printer would otherwise remain registered for later tests.
        Services.setPrinter(null);
        app.close();
    }

    @Test
    void collectEmptiesTheBoxPrintsAndQueuesEncashment() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12,\"name\":\"Point 12\"}");
        Services.register(app.references);
        Services.register(app.dataStorage);
        StringWriter printed = new StringWriter();
        // Attaches a writer to the same logger name that is given to the printer below, which is
        // how the printed text becomes readable.
        org.apache.log4j.Logger.getLogger("printer-collection").addAppender(new WriterAppender(new SimpleLayout(), printed));
        PrinterAccess printerAccess = PrinterFactory.createFromFile(
                RoutesSupport.write(dir, "printer.properties", "class=stub\n"), LoggerFactory.getLogger("printer-collection"));
        // The printer's threads are handed to RoutesSupport so that close() can stop them.
        app.start(printerAccess.getThreads());
        Services.register(printerAccess.getPrinter());

        // The device's box state is kept under dir/cash, so each test starts with empty boxes.
        CashDriver bvrHolder = CashInFactory.create(RoutesSupport.write(dir, "cashin.properties", "type=manual\ncurrency=RUB\n"),
                new DurableSerializator(new StoragePaths(new File(dir, "cash").getAbsolutePath(), "bvr.0{0}")));
        app.start(bvrHolder.getThreads());
        // StoreRegistry is static; the collect request names its box by device class, device
        // number and box number, and the storage is registered here under this device's class.
        StoreRegistry.register(bvrHolder.getDevice().getDeviceId().getDeviceClass(), bvrHolder.getDevice().getStorage());
        app.router.register("/obvarel/local/system/device/cash", new CashHandler(app.webServer, new CollectionProcessor()));

        // a protected-mode note is credited to the box without the emulator's stub key
        CashPaymentModule cash = new CashPaymentModule(bvrHolder.getDevice(), app.webServer);
        // The note has to come in through an enabled payment session; without one the insert below
        // is not expected to reach the box.
        cash.enable(UUID.randomUUID(), new Keeper2("RUB"), 1_000_000);
        bvrHolder.getDriverControl().insertNote(1, DriverControl.Type.PROTECTED);
        // Waits for the accept update push to the screen; null would mean none arrived.
        assertNotNull(app.awaitPush("/obvarel/local/app/payment/cash/accept/update"));
        cash.disable();
        // the screen hears of the note just before the box counts it
        for (int i = 0; i < 50 && bvrHolder.getDevice().getStorage().getBoxes()[0].isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(bvrHolder.getDevice().getStorage().getBoxes()[0].isEmpty());

        // userId 7 in the request is what must come back as personId in the queued record.
        assertEquals(0, app.post("/obvarel/local/system/device/cash/collect", null,
                "{\"boxId\":{\"deviceClass\":3,\"deviceNumber\":0,\"boxNumber\":0},\"userId\":7}").getCode());

        assertTrue(bvrHolder.getDevice().getStorage().getBoxes()[0].isEmpty());
        // Waits for one queued record and returns its text for the content check.
        String queued = app.awaitQueued(1);
        assertTrue(queued.contains("\"personId\":7") && queued.contains("\"cashCount\""), queued);
        // Printing runs on the printer's own thread, so the test polls for up to ten seconds for
        // "Total" before checking the report.
        for (int i = 0; i < 100 && !printed.toString().contains("Total"); i++) {
            Thread.sleep(100);
        }
        // the report as the bundled pos collection.vm lays it out
        assertTrue(printed.toString().contains("<b>COLLECTION ") && printed.toString().matches("(?s).*Count +1<br>.*"),
                printed.toString());
    }
}
