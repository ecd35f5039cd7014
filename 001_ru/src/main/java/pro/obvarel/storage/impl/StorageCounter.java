package pro.obvarel.storage.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persistent id source kept in one file. Every public method is synchronized on the instance.
 */
final class StorageCounter {

    private File file;

    /**
     * Stays null until first read from disk.
     */
    private Integer value;

    /**
     * Create instance of {@code StorageCounter}
     *
     * @param file - file
     */
    public StorageCounter(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File is null");
        }
        this.file = file;
    }

    /**
     * Set value and save to disk
     *
     * @param value - int value
     */
    public synchronized void setValue(int value) {
        ensureLoaded();
        this.value = value;
        writeFile();
    }

    /**
     * Get next int and save to disk
     *
     * @return - int
     */
    public synchronized int next() {
        ensureLoaded();
        value++;
        // Wraps before int overflow. The largest id returned is 2147483637, and the call after it
        // returns 1.
        if (value > Integer.MAX_VALUE - 10) {
            value = 1;
        }
        writeFile();
        return value;
    }

    /**
     * Get current value
     *
     * @return - int
     */
    public synchronized int getValue() {
        ensureLoaded();
        return value;
    }

    private void ensureLoaded() {
        if (value == null) {
            value = readFile();
        }
    }

    private int readFile() {
        try (ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file))) {
            int value = oin.readInt();
            // A missing or unreadable file counts as 0, so the first id is 1.
            return value >= 0 ? value : 0; // protect from negative value
        } catch (IOException e) {
            return 0;
        }
    }

    private void writeFile() {
        // Written with Java serialization, a stream header plus one int, so it must be read back
        // with ObjectInputStream.
        try (ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file))) {
            oout.writeInt(value);
        } catch (IOException e) {

        }
    }
}
