/*
 * Opens a file for reading and writing and takes an exclusive lock on it through its channel,
 * keeping both until release. If the lock cannot be taken, because another process holds it
 * (tryLock returns null) or a lock in this JVM overlaps it, the file is closed and
 * PathLockException is thrown. A failure to open the file becomes WrongPathException.
 */
package ru.torteza.storage.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Открытый файл с захваченной блокировкой
 */
class FileHolder {

    private final File file;
    private final RandomAccessFile raf;
    private final FileLock lock;

    public FileHolder(File file) throws WrongPathException, PathLockException {
        // Defaults to synchronous mode.
        this(file, true);
    }

    public FileHolder(File file, boolean sync) throws WrongPathException, PathLockException {
        this.file = file;

        try {
            // "rwd" makes each write of file content reach the storage device before returning,
            // while "rw" leaves that to the system. Either mode creates a missing file.
            raf = new RandomAccessFile(file, sync ? "rwd" : "rw");
            FileChannel channel = raf.getChannel();
            try {
                lock = channel.tryLock();
                if (lock == null) {
                    try {
                        raf.close();
                    } catch (IOException ex2) {
                    }
                    throw new PathLockException("Can't lock " + file.getAbsolutePath());
                }
            } catch (OverlappingFileLockException ex) {
                try {
                    raf.close();
                } catch (IOException ex2) {
                }
                throw new PathLockException("Can't lock " + file.getAbsolutePath(), ex);
            }
        } catch (IOException ex) {
            throw new WrongPathException("Can't open " + file.getAbsolutePath(), ex);
        }
    }

    public File getFile() {
        return file;
    }

    public RandomAccessFile getRandomAccessFile() {
        return raf;
    }

    /**
     * Errors are ignored so that the file is still closed when unlocking fails.
     */
    public void release() {
        try {
            lock.release();
        } catch (IOException ex) {
            //Ignore
        }
        try {
            raf.close();
        } catch (IOException ex) {
            //Ignore
        }
    }
}
