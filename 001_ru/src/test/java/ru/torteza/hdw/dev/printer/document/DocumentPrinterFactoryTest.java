/*
 * Creates a document printer with DocumentPrinterFactory from documentprn.properties and a counter
 * file, and checks the emulator's paper count, its low-paper flag and the refusal of bad settings.
 * The paper count is changed before the threads start and is written to the counter file straight
 * away. stopPrinter interrupts the holder's threads after each test.
 */
package ru.torteza.hdw.dev.printer.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.model.hardware.DeviceState;

/**
 * documentprn.properties as the daemon reads it, with the emulator printer.
 */
class DocumentPrinterFactoryTest {

    @TempDir
    Path dir;

    private PrinterHolder holder;

    @AfterEach
    void stopPrinter() {
        if (holder != null) {
            holder.getThreads().forEach(Thread::interrupt);
        }
    }

    /**
     * Both files sit in the per-test directory, so every test starts with no counter.
     */
    private PrinterHolder create(String text) throws Exception {
        File conf = dir.resolve("documentprn.properties").toFile();
        Files.writeString(conf.toPath(), text);
        return DocumentPrinterFactory.create(conf, dir.resolve("counter").toFile());
    }

    @Test
    void emulatorKeepsPaperCountAndReportsLowPaper() throws Exception {
        holder = create("type=emulator\n");
        DocumentPrinterControl printer = holder.getPrinter();
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        printer.addStateListener(states::add);

        // 20 plus 10 gives 30 sheets, a count for which the first reported state carries
        // FLAG_REST_LESS_50_PAPERS.
        printer.setPaperCount(20);
        printer.addPaperCount(10);
        assertEquals(30, printer.getPaperCount());
        // the count survives a restart through the counter file
        assertEquals("30", Files.readString(dir.resolve("counter")));

        holder.getThreads().forEach(Thread::start);
        DeviceState state = states.poll(30, TimeUnit.SECONDS);
        assertEquals(0, state.getState());
        assertTrue(state.hasFlag(DocPrinterState.FLAG_REST_LESS_50_PAPERS), state.toString());

        File pdf = dir.resolve("doc.pdf").toFile();
        Files.writeString(pdf.toPath(), "%PDF-1.4");
        // The file holds only a header line; the outcome of the job is not checked.
        printer.addJob(new DocumentJob(List.of(new DocumentFile(pdf, "application/pdf", "none", 1)), null));
        printer.setPaperCount(200);
        // After the count is raised to 200, the next reported state has no flags.
        assertEquals(0, states.poll(30, TimeUnit.SECONDS).getFlags());
    }

    @Test
    void unknownTypeOrEmptyFileIsRefused() throws Exception {
        assertEquals("Wrong printer type: laser",
                assertThrows(DocumentPrinterCreatingException.class, () -> create("type=laser\n")).getMessage());
        // An empty file, with no type at all, is refused as well.
        assertThrows(DocumentPrinterCreatingException.class, () -> create(""));
    }
}
