/*
 * Common base for file-backed serializators. The constructor checks the directory, makes sure the
 * main and backup files exist, and takes an exclusive lock on a separate lock file that is held
 * until close. Public reads and writes first check the closed flag and then delegate to the
 * subclass hooks. Close runs the subclass cleanup and then releases and deletes the lock file. A
 * second serializator on the same file set fails in its constructor with PathLockException while
 * the first is still open.
 */
package ru.torteza.storage.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

abstract class BaseSerializator extends Serializator {
    
    private final FileHolder lockHolder;
    /**
     * Volatile, so a close on one thread is seen by reads and writes on other threads.
     */
    private volatile boolean closed;
    
    public BaseSerializator(FileSet fileSet) throws WrongPathException, PathLockException {
        checkDir(fileSet.getDir());
        checkPath(fileSet.getDir(), fileSet.getMainFile());
        checkPath(fileSet.getDir(), fileSet.getBackupFile());
        
        // The lock file is opened without synchronous writes, since it only carries the lock.
        lockHolder = new FileHolder(new File(fileSet.getDir(), fileSet.getLockFile()), false);
    }

    /**
     * An existing path must be a directory with execute, read and write permission; a missing one
     * is created along with its parents.
     */
    protected static final void checkDir(String dir) throws WrongPathException {
        File file = new File(dir);
        if (file.exists()) {
            if (!file.isDirectory()) {
                throw new WrongPathException("Is directory: " + file.getAbsolutePath());
            }
            if (! (file.canExecute() && file.canRead() && file.canWrite()) ) {
                throw new WrongPathException("Wrong permission: " + file.getAbsolutePath());
            }
        } else {
            if (!file.mkdirs()) {
                throw new WrongPathException("Can't create dirs: " + file.getAbsolutePath());
            }
        }
    }
    
    protected static final void checkPath(String dir, String fileName) throws WrongPathException {
        File file = new File(dir, fileName);
        if (file.exists()) {
            if (!file.canWrite()) 
                throw new WrongPathException("Can't write file: " + file.getAbsolutePath());
            if (!file.canRead()) 
                throw new WrongPathException("Can't read file: " + file.getAbsolutePath());
        } else {
            try {
                // A missing file is created empty; readers treat an empty file as holding no
                // object.
                if (!file.createNewFile()) {
                    throw new WrongPathException("Can't create file: " + file.getAbsolutePath());
                }
            } catch (IOException ex) {
                throw new WrongPathException("Can't create file: " + file.getAbsolutePath(), ex);
            }
        }
    }
    
    @Override
    public final void writeObject(Serializable object) {
        if (closed) {
            throw new IllegalStateException("Serilizator was closed");
        }
        writeObjectImpl(object);
    }

    @Override
    public Object readObject() {
        if (closed) {
            throw new IllegalStateException("Serilizator was closed");
        }
        return readObjectImpl();
    }

    @Override
    public final void close() throws IOException {
        // Marked closed first, so reads and writes fail at once even if closeImpl throws; the
        // finally block still drops the lock.
        closed = true;
        try {
            closeImpl();
        } finally {
            lockHolder.release();
            lockHolder.getFile().delete();
        }
    }
    
    /**
     * Accepts null, so finally blocks can pass a stream that was never opened.
     */
    protected static void closeQuetly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                //Ignore
            }
        }
    }
    
    protected abstract void writeObjectImpl(Serializable object);
    protected abstract Object readObjectImpl();
    protected abstract void closeImpl() throws IOException;
    
}
