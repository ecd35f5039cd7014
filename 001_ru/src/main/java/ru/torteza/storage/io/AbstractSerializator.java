/*
 * Sets up a local storage directory guarded by a lock file, and leaves the actual reading and
 * writing to subclasses. The constructor creates the base directory when missing, creates the main
 * and backup files when missing, and takes an exclusive lock on the lock file. While that lock is
 * held, a second instance on the same paths fails. writeObject and readObject forward to
 * writeValue and readValue. close calls closeResources, then frees and deletes the lock file.
 */
package ru.torteza.storage.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Класс управляет файлами для работы локальной базы
 */
abstract class AbstractSerializator extends Serializator {

    /**
     * Opened in "rw" mode without synchronous writes, since only the lock on this file is used,
     * not its content.
     */
    private final LockedFile lockFile;

    public AbstractSerializator(StoragePaths files) throws WrongPathException, PathLockException {
        ensureDirectory(files.getBaseDir());
        ensureFile(files.getBaseDir(), files.getMainFileName());
        ensureFile(files.getBaseDir(), files.getBackupFileName());
        // The lock is taken last, after the directory and data files are checked, so path problems
        // surface as WrongPathException before any lock is held.
        lockFile = new LockedFile(new File(files.getBaseDir(), files.getLockFileName()), false);
    }

    protected static final void ensureDirectory(String baseDir) throws WrongPathException {
        File directory = new File(baseDir);
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new WrongPathException("Is directory: " + directory.getAbsolutePath());
            }
            // An existing directory must allow listing, reading and writing, or construction stops
            // here.
            if (!directory.canExecute() || !directory.canRead() || !directory.canWrite()) {
                throw new WrongPathException("Wrong permission: " + directory.getAbsolutePath());
            }
        } else {
            if (!directory.mkdirs()) {
                throw new WrongPathException("Can't create dirs: " + directory.getAbsolutePath());
            }
        }
    }

    protected static final void ensureFile(String directory, String name) throws WrongPathException {
        File file = new File(directory, name);
        if (file.exists()) {
            if (!file.canWrite()) {
                throw new WrongPathException("Can't write file: " + file.getAbsolutePath());
            }
            if (!file.canRead()) {
                throw new WrongPathException("Can't read file: " + file.getAbsolutePath());
            }
        } else {
            try {
                if (!file.createNewFile()) {
                    throw new WrongPathException("Can't create file: " + file.getAbsolutePath());
                }
            } catch (IOException ex) {
                throw new WrongPathException("Can't create file: " + file.getAbsolutePath(), ex);
            }
        }
    }

    protected static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public final void writeObject(Serializable obj) {
        if (lockFile == null) {
            throw new IllegalStateException("Serilizator was closed");
        }
        writeValue(obj);
    }

    @Override
    public Object readObject() {
        if (lockFile == null) {
            throw new IllegalStateException("Serilizator was closed");
        }
        return readValue();
    }

    @Override
    public final void close() throws IOException {
        // The lock is released and its file deleted in finally, so a failing closeResources still
        // frees the paths for the next instance. Release closes the file before the delete.
        try {
            closeResources();
        } finally {
            lockFile.release();
            lockFile.getFile().delete();
        }
    }

    protected abstract void writeValue(Serializable obj);

    protected abstract Object readValue();

    protected abstract void closeResources() throws IOException;
}
