/*
 * Loads a card dispenser machine from YAML with the emulator device, and checks job routing by
 * card type, recovery after a failed emulator test case, and the barcode validation settings.
 * MACHINE is a template whose single %s line adds settings to its one device entry; write fills
 * that line in and saves the file. Each test starts the driver threads as daemons and polls isOk
 * for up to five seconds before it submits a job.
 */
package ru.torteza.hdw.dev.cvd.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.DispenserHandle;

/**
 * card-dispenser.yml as the daemon loads it, with the emulator dispenser.
 */
class DispenserMachineFactoryTest {

    /**
     * The %s line must be empty or indented four spaces, to sit in the device entry; the test case
     * issues barcode 12345 with no pause and then reports CardIssued and CardTaken.
     */
    private static final String MACHINE = String.join("\n",
            "type: emulator",
            "capacity: {main: 100, reject: 10}",
            "dispensing: {userExtractDurationSec: 30, timeoutAction: Capture}",
            "devices:",
            "  - port: COM1",
            "    cardType: {type: gold, title: Gold card}",
            "%s",
            "    emulator:",
            "      cardCount: 5",
            "      testCases:",
            "        - {barcode: '12345', pauseSec: 0, states: [CardIssued, CardTaken]}",
            "");

    @TempDir
    Path dir;

    /**
     * An empty argument leaves a blank line in the device entry, which gives the plain emulator
     * setup.
     */
    private File write(String barcode) throws Exception {
        File file = dir.resolve("card-dispenser.yml").toFile();
        Files.writeString(file.toPath(), String.format(MACHINE, barcode));
        return file;
    }

    @Test
    void dispensesCardOfConfiguredType() throws Exception {
        DispenserMachine machine = DispenserMachineFactory.loadMachine(write(""));
        for (DispenserHandle handle : machine.getDrivers()) {
            handle.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        }
        DispenserHandle handle = machine.getDrivers().get(0);
        // Fifty tries at 100 ms give the dispenser about 5 seconds to report ready.
        for (int i = 0; i < 50 && !handle.getDispenser().isOk(); i++) {
            Thread.sleep(100);
        }
        assertTrue(handle.getDispenser().isOk());

        BlockingQueue<DispenserJob.DispenserEvent> events = new LinkedBlockingQueue<>();
        // silver matches no configured card type, so processJob throws instead of queuing the job.
        assertThrows(DispenserMachineException.class,
                () -> machine.processJob(new DispenserJob("silver", null, events::add)));
        machine.processJob(new DispenserJob("gold", null, events::add));

        // Events follow the emulator's test case: Issued, carrying barcode 12345, then Taken.
        DispenserJob.DispenserEvent issued = events.poll(10, TimeUnit.SECONDS);
        assertEquals(DispenserJob.Event.Issued, issued.getEvent());
        assertEquals("12345", issued.getBarcode());
        assertEquals(DispenserJob.Event.Taken, events.poll(10, TimeUnit.SECONDS).getEvent());
    }

    @Test
    void failedCaseLeavesTheEmulatorServingTheNextJob() throws Exception {
        File file = write("");
        // Puts a case that goes straight to CardTaken ahead of the configured one; the first job
        // then ends in Failure, and the second job runs the original case.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("      testCases:\n",
                "      testCases:\n        - {pauseSec: 0, states: [CardTaken]}\n"));
        DispenserMachine machine = DispenserMachineFactory.loadMachine(file);
        DispenserHandle handle = machine.getDrivers().get(0);
        handle.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        for (int i = 0; i < 50 && !handle.getDispenser().isOk(); i++) {
            Thread.sleep(100);
        }

        BlockingQueue<DispenserJob.DispenserEvent> events = new LinkedBlockingQueue<>();
        machine.processJob(new DispenserJob("gold", null, events::add));
        assertEquals(DispenserJob.Event.Failure, events.poll(10, TimeUnit.SECONDS).getEvent());
        machine.processJob(new DispenserJob("gold", null, events::add));
        assertEquals(DispenserJob.Event.Issued, events.poll(10, TimeUnit.SECONDS).getEvent());
    }

    @Test
    void rejectsBarcodeRegexWithoutScannerOrInvalid() throws Exception {
        // A validateRegex with no extBarcodeScanner is refused.
        assertThrows(CreatingException.class, () -> DispenserMachineFactory.loadMachine(
                write("    barcode: {validateRegex: '[0-9]+'}")));
        // '[0-9' is not a valid regular expression, so it is refused even though a scanner is
        // configured.
        assertThrows(CreatingException.class, () -> DispenserMachineFactory.loadMachine(
                write("    barcode: {validateRegex: '[0-9', extBarcodeScanner: {type: stub, port: /dev/ttyS0}}")));
    }
}
