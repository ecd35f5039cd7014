/*
 * Checks four things about DurableSerializator under one set of StoragePaths: a stored object
 * survives close and reopen, the paths are locked against a second open, the old value stays when
 * a new one cannot be serialized, and the backup copy is read when the main file is cut short.
 * Each test opens the storage in try-with-resources, so the lock is released before the next open.
 */
package ru.torteza.storage.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cash storage files as ObvarelApplication lays them out under data/cash.
 */
class DurableSerializatorTest {

    @TempDir
    Path dir;

    private StoragePaths paths() {
        return new StoragePaths(dir.resolve("cash").toString(), "bvr.0{0}");
    }

    @Test
    void valueSurvivesReopenAndPathIsLockedWhileOpen() throws Exception {
        try (DurableSerializator first = new DurableSerializator(paths())) {
            new CachedValue<String>(first).set("box-1");
            // While first is open, a second instance on the same paths is refused with
            // PathLockException.
            assertThrows(PathLockException.class, () -> new DurableSerializator(paths()));
        }
        try (DurableSerializator second = new DurableSerializator(paths())) {
            assertEquals("box-1", new CachedValue<String>(second).get());
        }
    }

    @Test
    void failedSerializationKeepsStoredValue() throws Exception {
        try (DurableSerializator storage = new DurableSerializator(paths())) {
            storage.writeObject(42);
            // The list holds a plain Object, which is not Serializable, so this write fails and
            // the earlier 42 must still be read back.
            storage.writeObject(new ArrayList<>(List.of(new Object())));
            assertEquals(42, storage.readObject());
        }
    }

    @Test
    void damagedMainFileFallsBackToBackup() throws Exception {
        try (DurableSerializator first = new DurableSerializator(paths())) {
            first.writeObject(42);
        }
        try (RandomAccessFile main = new RandomAccessFile(new File(paths().getBaseDir(), paths().getMainFileName()), "rw")) {
            // Cutting the main file down to 3 bytes damages it; the reopened storage must still
            // return 42, so the value comes from the backup.
            main.setLength(3);
        }
        try (DurableSerializator second = new DurableSerializator(paths())) {
            assertEquals(42, second.readObject());
        }
    }
}
