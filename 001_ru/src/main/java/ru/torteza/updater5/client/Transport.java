/*
 * Contract for fetching a named file into a local destination, optionally replacing it.
 */
package ru.torteza.updater5.client;

import java.io.File;

public interface Transport {
    void download(String name, File destination, boolean overwrite) throws TransportException;
}
