/*
 * Concrete two-copy serializator that writes each file through a plain stream, which truncates the
 * file as it opens.
 */
package ru.torteza.storage.io;

import java.io.File;
import java.io.Serializable;

public final class CommonSerializator extends BaseSerializatorImpl {

    public CommonSerializator(FileSet fileSet) throws WrongPathException, PathLockException {
        super(fileSet);
    }

    @Override
    protected void writeObject(Serializable object, File f) {
        writeObjectByStream(object, f);
    }

    @Override
    public String toString() {
        return "CommonSerializator{"+'}';
    }
}
