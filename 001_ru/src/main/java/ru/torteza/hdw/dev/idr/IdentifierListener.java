package ru.torteza.hdw.dev.idr;

/**
 * Receives identifiers from every reader registered in IdReaderRegistry.
 */
public interface IdentifierListener {
    void onIdentified(Identifier identifier);

    void onError();
}
