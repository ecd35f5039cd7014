/*
 * Static list of identifier listeners. addListener appends, and both notify methods call each
 * listener in the order added, logging any RuntimeException and going on to the next.
 */
package ru.torteza.hdw.dev.idr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listeners of all identification devices: barcode readers, PC/SC and RFID readers. A listener
 * that throws does not keep the others from being notified.
 */
public final class IdReaderRegistry {
    private static final Logger LOG = LoggerFactory.getLogger(IdReaderRegistry.class);
    /**
     * A copy-on-write list lets addListener run during a notify loop; the loop walks its snapshot,
     * so a new listener first hears the next event.
     */
    private static final List<IdentifierListener> listeners = new CopyOnWriteArrayList<>();

    private IdReaderRegistry() {
    }

    public static void addListener(IdentifierListener listener) {
        // Null is rejected, but the same listener added twice is notified twice.
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listeners.add(listener);
    }

    static void notifyIdentifier(Identifier identifier) {
        for (IdentifierListener listener : listeners) {
            try {
                listener.onIdentified(identifier);
            } catch (RuntimeException ex) {
                LOG.error("Listener error", ex);
            }
        }
    }

    static void notifyError() {
        for (IdentifierListener listener : listeners) {
            try {
                listener.onError();
            } catch (RuntimeException ex) {
                LOG.error("Listener error", ex);
            }
        }
    }
}
