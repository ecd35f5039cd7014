/*
 * Base of all serializators: subclasses store and load a single Serializable object. Errors are
 * reported to one listener shared by all serializators rather than thrown. The static helpers read
 * or write a whole file through an object stream that is opened and closed per call; failures go
 * to the listener, and failed reads give null. By default the listener prints the stack trace.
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
 * Основа для ввода вывода
 */
public abstract class Serializator implements Closeable {

    /**
     * Static, so setting it changes error reporting for every serializator; setting null silences
     * errors, because notifyException skips a null listener.
     */
    private static SerializatorErrorListener listener = new StdoutErrorListener();
    
    public static void setErrorListener(SerializatorErrorListener listener) {
        Serializator.listener = listener;
    }

    public abstract void writeObject(Serializable object);

    public abstract Object readObject();

    //
    //Helpful functions
    //

    protected static Object readObjectByStream(File f) {
        // A missing or zero-length file is treated as holding no object and returns null without
        // an error.
        if (f.isFile() && (f.length() > 0)) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                ois = new ObjectInputStream(fis);
                return ois.readObject();
            } catch (IOException ex) {
                notifyException(ex);
            } catch (ClassNotFoundException ex) {
                notifyException(ex);
            } finally {
                BaseSerializator.closeQuetly(fis);
                BaseSerializator.closeQuetly(ois);
            }
        }

        return null;
    }

    protected static void writeObjectByStream(Serializable t, File f) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            // Opening the output stream truncates any existing content before the object is
            // written.
            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(t);
        } catch (IOException ex) {
            notifyException(ex);
        } finally {
            BaseSerializator.closeQuetly(fos);
            BaseSerializator.closeQuetly(oos);
        }
    }
    
    protected static void notifyException(Exception ex) {
        if (listener != null) {
            listener.onError(ex);
        }
    }
    
    private static class StdoutErrorListener implements SerializatorErrorListener {
        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    }
}
