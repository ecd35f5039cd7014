/*
 * Checks JsonStorage against a temporary directory, opening new instances over it to act as a
 * restart. Records written by visit are read back by waitForPacket in id order, and each stays on
 * disk until its handle stores an OK result. A file whose content was changed after writing is
 * dropped and deleted. Ids keep counting across restarts from the highest one found.
 */
package pro.obvarel.storage.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.storage.StorageHandle;

class JsonStorageTest {

    @TempDir
    File dir;

    @Test
    void persistedRecordsSurviveRestartInOrderAndLeaveOnceSent() throws Exception {
        JsonStorage storage = new JsonStorage(dir);
        // The ping still takes id 1, which is why the event below gets id 2.
        storage.flush(); // a ping is kept in memory only
        storage.visit(new PointEvent(2, "low paper"));
        storage.visit(new GuiStatus(10));

        // The second instance sees only what the first one wrote to disk.
        JsonStorage restarted = new JsonStorage(dir);
        StorageHandle first = restarted.waitForPacket(1);
        assertInstanceOf(EventItem.class, first.getRecord());
        assertEquals(2, first.getRecord().getId());

        first.store(new ServerResult<>(1, "error", "error")); // a failure keeps it
        assertEquals(first.getRecord(), restarted.waitForPacket(1).getRecord());
        first.store(ServerResult.OK);
        // Files are named by the id padded to eleven digits plus a suffix for the record kind.
        assertFalse(new File(dir, "00000000002_ev.json").exists());

        StorageHandle second = restarted.waitForPacket(1);
        assertInstanceOf(GuiStatusItem.class, second.getRecord());
        second.store(ServerResult.OK);
        // With nothing left, waitForPacket returns null once its wait ends.
        assertNull(restarted.waitForPacket(1));

        // ids go on after the highest one seen
        restarted.visit(new PointEvent(1, "again"));
        // The two stored records had ids 2 and 3, so the next one gets 4.
        assertEquals(4, restarted.waitForPacket(1).getRecord().getId());
    }

    @Test
    void recordChangedOnDiskIsDropped() throws Exception {
        new JsonStorage(dir).visit(new PointEvent(3, "error"));
        Path file = dir.toPath().resolve("00000000001_ev.json");
        // Only the content is edited; the file name and id stay the same.
        Files.writeString(file, Files.readString(file).replace("error", "other"));

        assertNull(new JsonStorage(dir).waitForPacket(1));
        // The changed file is deleted, not just skipped.
        assertFalse(Files.exists(file));
    }
}
