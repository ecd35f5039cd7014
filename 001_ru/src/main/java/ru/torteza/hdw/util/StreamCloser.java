package ru.torteza.hdw.util;

/**
 * Closes streams, sockets and other resources without throwing. Null entries are skipped, and a
 * failure to close one does not stop the others.
 */
public final class StreamCloser {

    private StreamCloser() {
    }

    public static void closeQuietly(AutoCloseable... resources) {
        if (resources == null) {
            return;
        }
        for (AutoCloseable resource : resources) {
            if (resource != null) {
                try {
                    resource.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
