package ru.torteza.storage.io;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Простая сериализация, не обеспечивает защиту данных в случае неожиданного прекращения записи.
 */
public class FileSerializator extends Serializator {

    private File file;

    public FileSerializator(File file) {
        if (file == null) {
            throw new NullPointerException("File must be set");
        }
        this.file = file;
    }

    @Override
    public void writeObject(Serializable obj) {
        // Missing parent directories are created before the first write. If mkdirs fails,
        // writeObjectByStream reports the error.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        writeObjectByStream(obj, file);
    }

    @Override
    public Object readObject() {
        return readObjectByStream(file);
    }

    @Override
    public void close() throws IOException {
    }

}
