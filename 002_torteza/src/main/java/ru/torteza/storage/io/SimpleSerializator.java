/*
 * Keeps one serializable object in a single fixed file, creating any missing parent folders before
 * a write and passing the actual stream work to the inherited helpers.
 */
package ru.torteza.storage.io;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class SimpleSerializator extends Serializator {
    private File file;

    public SimpleSerializator(File file) {
        if (file == null){
            throw new NullPointerException("File must be set");
        }
        this.file = file;
    }

    public void writeObject(Serializable object) {
        // Folders are only created when the file is absent; a bare file name has no parent.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        writeObjectByStream(object, file);
    }

    public Object readObject() {
        return readObjectByStream(file);
    }

    /**
     * Nothing is held open between calls.
     */
    public void close() throws IOException {
    }
}
