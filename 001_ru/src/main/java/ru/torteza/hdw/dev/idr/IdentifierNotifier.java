package ru.torteza.hdw.dev.idr;

/**
 * Entry point for drivers: passes what they read to the listeners of IdReaderRegistry.
 */
public final class IdentifierNotifier {

    private IdentifierNotifier() {
    }

    public static void notifyIdentifier(Identifier identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("Identifier is null");
        }
        IdReaderRegistry.notifyIdentifier(identifier);
    }

    public static void notifyError() {
        IdReaderRegistry.notifyError();
    }
}
