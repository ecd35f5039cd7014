/*
 * Stores one object in two locked, synchronously written files, main and backup, on top of the
 * lock and paths set up by AbstractSerializator. Each write serializes into memory, then
 * overwrites main and afterwards backup, so an interruption damages at most one copy. Reads decode
 * main and fall back to backup when main is empty, truncated or unreadable. Both files stay open
 * and locked until close.
 */
package ru.torteza.storage.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Класс обеспечивает надежное хранение данных. В нескольких двух файлах (основной и резервная), так чтобы в случае отключения
 * питания в случае неожиданного завершения работы ошибка записи в одном из файлов, была всегда возможность восстановить данные.
 * Каждый файл открыт с синхронной записью.
 */
public final class DurableSerializator extends AbstractSerializator {

    private LockedFile mainFile;
    private LockedFile backupFile;

    public DurableSerializator(StoragePaths files) throws WrongPathException, PathLockException {
        super(files);

        // If opening or locking either file fails, the files already opened are released before
        // the exception is passed on.
        try {
            mainFile = new LockedFile(new File(files.getBaseDir(), files.getMainFileName()));
            backupFile = new LockedFile(new File(files.getBaseDir(), files.getBackupFileName()));
        } catch (WrongPathException ex) {
            closeFiles();
            throw ex;
        } catch (PathLockException ex) {
            closeFiles();
            throw ex;
        }
    }

    @Override
    public void writeValue(Serializable obj) {
        // Main is written first. If the process stops during this write, backup still holds the
        // previous value; if it stops during the backup write, main already holds the new one.
        writeTo(obj, mainFile);
        writeTo(obj, backupFile);
    }

    @Override
    public final Object readValue() {
        Object obj = readFrom(mainFile);
        // A null from main, which also covers a stored null, triggers a read of backup.
        return obj != null ? obj : readFrom(backupFile);
    }

    private void writeTo(Serializable obj, LockedFile file) {
        RandomAccessFile access = file.getAccessFile();
        ObjectOutputStream stream = null;
        try {
            // Closing the stream below only closes this in-memory buffer, so the RandomAccessFile
            // stays open for later writes.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            stream = new ObjectOutputStream(buf);
            stream.writeObject(obj);
            // Truncated only once serialization has succeeded, so a failure keeps the stored data.
            // setLength(0) also moves the file pointer to 0, so the write starts at the beginning.
            access.setLength(0);
            access.write(buf.toByteArray());
        } catch (IOException ex) {
            notifyException(ex);
        } finally {
            closeQuietly(stream);
        }
    }

    private Object readFrom(LockedFile file) {
        File descriptor = file.getFile();
        if (!descriptor.isFile() || descriptor.length() <= 0) {
            return null;
        }
        RandomAccessFile access = file.getAccessFile();
        ObjectInputStream stream = null;
        try {
            access.seek(0);
            stream = new ObjectInputStream(new RandomAccessInputStream(access));
            return stream.readObject();
        } catch (EOFException ex) {
            return null;
        } catch (ClassNotFoundException ex) {
            notifyException(ex);
            return null;
        } catch (IOException ex) {
            notifyException(ex);
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    @Override
    public void closeResources() throws IOException {
        closeFiles();
    }

    private void closeFiles() {
        if (mainFile != null) {
            mainFile.release();
        }
        if (backupFile != null) {
            backupFile.release();
        }
    }

    @Override
    public String toString() {
        return "DurableSerializator{" + '}';
    }


    /**
     * Reads byte by byte from the file's current position, which readFrom sets with seek(0). It
     * does not override close, so closing the ObjectInputStream leaves the RandomAccessFile open.
     */
    private class RandomAccessInputStream extends InputStream {
        private final RandomAccessFile file;

        public RandomAccessInputStream(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public int read() throws IOException {
            return file.read();
        }
    }
}
