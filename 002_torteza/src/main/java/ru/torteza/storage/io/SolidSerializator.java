/*
 * Overwrites a file in place with a fully serialized object, reporting I/O errors instead of
 * throwing them.
 */
package ru.torteza.storage.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

public final class SolidSerializator extends BaseSerializatorImpl {

    public SolidSerializator(FileSet fileSet) throws WrongPathException, PathLockException {
        super(fileSet);
    }

    @Override
    protected void writeObject(Serializable object, File file) {
        RandomAccessFile raf = null;
        ObjectOutputStream oos = null;
        try {
            // Mode "rwd" makes each content update reach the storage device synchronously.
            raf = new RandomAccessFile(file, "rwd");
            // The whole byte image is built before anything is written, so a serialization failure
            // leaves old contents untouched.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            raf.write(baos.toByteArray());
            // Truncates leftovers: a 300-byte object over a 500-byte file drops the last 200
            // bytes.
            raf.setLength(raf.getFilePointer());
        } catch (IOException ex) {
            notifyException(ex);
        } finally {
            closeQuetly(oos);
            closeQuetly(raf);
        }
    }

    @Override
    public String toString() {
        return "SolidSerializator{}";
    }
}
