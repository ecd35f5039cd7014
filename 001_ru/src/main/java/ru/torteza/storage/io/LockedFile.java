/*
 * Opens a file for random access and holds an exclusive lock on it until release. Open and I/O
 * failures become WrongPathException, and a lock already held elsewhere becomes PathLockException.
 * In both cases the file is closed before throwing. Callers read and write through getAccessFile.
 */
package ru.torteza.storage.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Класс обеспечивает доступ на запись%чтение с блокировкой и файлу
 */
class LockedFile {

    private final File file;
    private final RandomAccessFile access;
    private final FileLock lock;

    public LockedFile(File descriptor) throws WrongPathException, PathLockException {
        this(descriptor, true);
    }

    public LockedFile(File descriptor, boolean sync) throws WrongPathException, PathLockException {
        this.file = descriptor;
        try {
            // In "rwd" mode every content write reaches the storage device before returning, while
            // "rw" does not. Both modes create the file if it is absent.
            access = new RandomAccessFile(file, sync ? "rwd" : "rw");
            FileChannel channel = access.getChannel();
            try {
                // tryLock returns null when another process holds the lock. It throws
                // OverlappingFileLockException when this JVM already holds a lock on the file.
                lock = channel.tryLock();
                if (lock == null) {
                    try {
                        access.close();
                    } catch (IOException ex1) {
                    }
                    throw new PathLockException("Can't lock " + file.getAbsolutePath());
                }
            } catch (OverlappingFileLockException ex) {
                try {
                    access.close();
                } catch (IOException ex1) {
                }
                throw new PathLockException("Can't lock " + file.getAbsolutePath(), ex);
            } catch (IOException ex) {
                try {
                    access.close();
                } catch (IOException ex1) {
                }
                throw ex;
            }
        } catch (IOException ex) {
            throw new WrongPathException("Can't open " + file.getAbsolutePath(), ex);
        }
    }

    public File getFile() {
        return file;
    }

    public RandomAccessFile getAccessFile() {
        return access;
    }

    public void release() {
        try {
            lock.release();
        } catch (IOException ex) {
        }
        try {
            access.close();
        } catch (IOException ex) {
        }
    }
}
