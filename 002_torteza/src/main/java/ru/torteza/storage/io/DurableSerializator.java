/*
 * Two-copy serializator that keeps the main and backup files open and locked, in synchronous "rwd"
 * mode, for its whole life. Each object is first serialized into memory; then the file is cut to
 * zero and the bytes are written. Reads deserialize from the start of the main file and use the
 * backup when the main one yields null. closeImpl releases the file holders, after which the base
 * class drops the lock file.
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

public final class DurableSerializator extends BaseSerializator {

    private FileHolder mainFile;
    private FileHolder backupFile;

    public DurableSerializator(FileSet fileSet) throws WrongPathException, PathLockException {
        super(fileSet);
        try {
            mainFile = new FileHolder(new File(fileSet.getDir(), fileSet.getMainFile()));
            backupFile = new FileHolder(new File(fileSet.getDir(), fileSet.getBackupFile()));
        } catch (WrongPathException e) {
            // Releases whichever holder was already opened before rethrowing; release skips null
            // fields.
            release();
            throw e;
        } catch (PathLockException ex) {
            release();
            throw ex;
        }
    }

    @Override
    public void writeObjectImpl(Serializable obj) {
        writeObject(obj, mainFile);
        writeObject(obj, backupFile);
    }

    @Override
    public final Object readObjectImpl() {
        Object res = readObject(mainFile);
        if (res == null) {
            res = readObject(backupFile);
        }

        return res;
    }



    private void writeObject(Serializable object, FileHolder holder) {
        // The stream below wraps only the in-memory buffer, so closing it leaves the file open for
        // later writes.
        RandomAccessFile file = holder.getRandomAccessFile();
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //Здесь способ хранения определяется
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Truncated only after serialization succeeds, so a failure keeps the stored data.
            file.setLength(0); //сброс данных файла
            file.write(baos.toByteArray());
        } catch (IOException ex) {
            notifyException(ex);
        } finally {
            closeQuetly(oos);
        }
    }
    /**
     * Adapts the open file to InputStream one byte at a time. Its close is InputStream's no-op, so
     * closing the ObjectInputStream keeps the held file open.
     */
    private class RandomInputStream extends InputStream {

        private final RandomAccessFile file;

        public RandomInputStream(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public int read() throws IOException {
            return file.read();
        }
    }


    private Object readObject(FileHolder holder) {
        File f = holder.getFile();
        // A missing or empty file reads as null without reporting an error.
        if (f.isFile() && (f.length() > 0)) {
            RandomAccessFile raf = holder.getRandomAccessFile();
            ObjectInputStream ois = null;
            try {
                // Seeks to the start because the file pointer is left wherever the last read or
                // write ended.
                raf.seek(0);
                ois = new ObjectInputStream(new RandomInputStream(raf));
                return ois.readObject();
            } catch (EOFException e) {
                return null;
            } catch (ClassNotFoundException ex) {
                notifyException(ex);
            } catch (IOException ex) {
                notifyException(ex);
            } finally {
                closeQuetly(ois);
            }
        }

        return null;
    }

    @Override
    public void closeImpl() throws IOException {
        release();
    }

    private void release() {
        if (mainFile != null) {
            mainFile.release();
        }
        if (backupFile != null) {
            backupFile.release();
        }
    }

    @Override
    public String toString() {
        return "DurableSerializator" + '{' + '}';
    }
}
