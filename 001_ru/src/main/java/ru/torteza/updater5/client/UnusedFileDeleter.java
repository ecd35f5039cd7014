/*
 * Deletes every file whose name is not among the update list's item names as soon as process sees
 * it, and logs the delete result. Unlike FileRemovalCollector, it applies no removal rules and
 * collects nothing.
 */
package ru.torteza.updater5.client;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;

class UnusedFileDeleter implements FileProcessor {

    private static final Logger logger = LoggerFactory.getLogger(UnusedFileDeleter.class);
    private final Set<String> patches = new TreeSet<>();

    public UnusedFileDeleter(UpdateList patchList) {
        for (UpdateItem item : patchList.getItems()) {
            patches.add(item.getName());
        }
    }

    @Override
    public void process(File file, String name) {
        logger.info("    Process: '{}' ({})", name, file.getAbsolutePath());
        if (!patches.contains(name)) {
            // A failed delete is only logged as false, and processing goes on.
            logger.info("    Delete wrong file, res: {}", Boolean.valueOf(file.delete()));
        }
    }
}
