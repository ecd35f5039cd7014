/*
 * Base class for serializators: a Closeable with static helpers that read or write one
 * Java-serialized object per file. Caught exceptions go to a shared ErrorHandler, which prints
 * stack traces by default.
 */
package ru.torteza.storage.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Класс предоставляет средство для сериализации локальных данных
 */
public abstract class Serializator implements Closeable {

    private static ErrorHandler errorHandler = new PrintStackTraceHandler();

    protected static Object readFile(File descriptor) {
        // A missing, non-regular or empty file yields null without reporting an error.
        if (!descriptor.isFile() || descriptor.length() <= 0) {
            return null;
        }
        try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(descriptor))) {
            return stream.readObject();
        } catch (IOException ex) {
            reportError(ex);
            return null;
        } catch (ClassNotFoundException ex) {
            reportError(ex);
            return null;
        }
    }

    protected static void writeFile(Serializable obj, File descriptor) {
        // FileOutputStream truncates the file when opened, so a failed write leaves it empty or
        // partly written.
        try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(descriptor))) {
            stream.writeObject(obj);
        } catch (IOException ex) {
            reportError(ex);
        }
    }

    protected static void reportError(Exception ex) {
        // With a null handler, reported errors are dropped.
        if (errorHandler != null) {
            errorHandler.handle(ex);
        }
    }

    public abstract void write(Serializable obj);

    public abstract Object read();

    private static class PrintStackTraceHandler implements ErrorHandler {

        @Override
        public void handle(Exception ex) {
            ex.printStackTrace();
        }
    }
}
