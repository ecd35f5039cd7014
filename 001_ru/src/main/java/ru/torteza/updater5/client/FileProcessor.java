/*
 * Callback that handles one file, given with its name for matching.
 */
package ru.torteza.updater5.client;

import java.io.File;

interface FileProcessor {
    void process(File file, String name);
}
