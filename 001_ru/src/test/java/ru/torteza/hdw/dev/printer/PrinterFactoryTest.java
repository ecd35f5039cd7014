/*
 * Builds printers with PrinterFactory.createFromFile from printer.properties, and checks a printed
 * job, the emulator's state changes and each configuration error message. create writes the file
 * and names the logger the printer gets. start stores the PrinterAccess before starting its
 * threads, so stopPrinter can interrupt them after each test. Each job is a PrinterJob2 whose
 * execute receives the device and whose abort receives the failure; both report into a queue that
 * the test polls.
 */
package ru.torteza.hdw.dev.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

/**
 * printer.properties as the daemon reads it, with the stub printer and its emulator lifecycle.
 */
class PrinterFactoryTest {

    @TempDir
    Path dir;

    /**
     * Stays null when create throws, so stopPrinter has nothing to stop.
     */
    private PrinterAccess access;

    @AfterEach
    void stopPrinter() {
        if (access != null) {
            access.getThreads().forEach(Thread::interrupt);
        }
    }

    private PrinterAccess create(String text, String loggerName) throws Exception {
        File conf = dir.resolve("printer.properties").toFile();
        Files.writeString(conf.toPath(), text);
        return PrinterFactory.createFromFile(conf, LoggerFactory.getLogger(loggerName));
    }

    private void start(PrinterAccess printerAccess) {
        access = printerAccess;
        access.getThreads().forEach(Thread::start);
    }

    @Test
    void stubPrinterPrintsQueuedJobIntoItsLog() throws Exception {
        StringWriter log = new StringWriter();
        // The stub's output is read through a log4j appender attached to the same logger name that
        // is passed to create.
        org.apache.log4j.Logger.getLogger("printer-stub").addAppender(new WriterAppender(new SimpleLayout(), log));
        start(create("class=stub\n", "printer-stub"));
        PrinterEventHandler printer = access.getPrinter();
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();

        printer.addJob(new PrinterJob2() {
            @Override
            public void execute(PrinterDevice device) {
                try {
                    device.print("Ticket 42\nwelcome");
                    done.add("printed");
                } catch (Exception e) {
                    done.add(e);
                }
            }

            @Override
            public void abort(Throwable t) {
                done.add(t);
            }
        });

        // A job that aborts or throws puts its Throwable in the queue instead of "printed", which
        // fails this comparison.
        assertEquals("printed", done.poll(30, TimeUnit.SECONDS));
        // a plain printer: no fiscal driver, printer class 0 (pos, not the kkm route)
        assertEquals(0, printer.getPrinterClass());
        assertNull(access.getFiscalDriver());
        // The newline in the printed text appears as <br> in the stub's log.
        assertTrue(log.toString().contains("Ticket 42<br>welcome"), log.toString());
        assertTrue(printer.isOk());
    }

    @Test
    void emulatorStateFollowsItsLifecycle() throws Exception {
        start(create("class=stub\n", "printer-emulator"));
        Lifecycle emulator = access.getDevice();
        assertNotNull(emulator, "the emulator route needs the lifecycle");
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        // The listener is added after the threads start, so the test relies on a state 0 report
        // still arriving within 30 seconds.
        access.getPrinter().addStateListener(states::add);

        // Expected order: 0 first, 1 after the lifecycle's start, and 0 again after its stop.
        assertEquals(0, states.poll(30, TimeUnit.SECONDS).getState());
        emulator.start();
        assertEquals(1, states.poll(30, TimeUnit.SECONDS).getState());
        emulator.stop();
        assertEquals(0, states.poll(30, TimeUnit.SECONDS).getState());
    }

    @Test
    void wrongSettingsAreRefusedWithTheReason() {
        // Each file leaves out or spoils one setting, and the message names it: the class, the
        // type, the port, an unknown pos type, a non-numeric kkm width, or an unknown class.
        assertEquals("Printer class is not set",
                assertThrows(CreatingException.class, () -> create("type=stub\n", "p")).getMessage());
        assertEquals("Printer type is not set",
                assertThrows(CreatingException.class, () -> create("class=pos\nport=COM1\n", "p")).getMessage());
        assertEquals("Port is not set",
                assertThrows(CreatingException.class, () -> create("class=pos\ntype=emulator\n", "p")).getMessage());
        assertEquals("Pos printer descriptor is not found",
                assertThrows(CreatingException.class, () -> create("class=pos\ntype=nope\nport=COM1\n", "p")).getMessage());
        assertEquals("Not a number for key=width",
                assertThrows(CreatingException.class, () -> create("class=kkm\ntype=atol5\nwidth=wide\n", "p")).getMessage());
        assertEquals("Wrong printer class: laser",
                assertThrows(CreatingException.class, () -> create("class=laser\ntype=x\n", "p")).getMessage());
    }
}
