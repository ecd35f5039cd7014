/*
 * Frees disk space under a storage directory by deleting files. Each run first logs the usable and
 * total space of every filesystem root. Then, if the directory exists and its usable space is
 * below the lower threshold, it deletes files in sorted path order until usable space rises above
 * the upper threshold or no files remain. Errors while cleaning are logged and passed to
 * ErrorTracker.reportOnce rather than thrown.
 */
package pro.obvarel.storage2;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;

public class CleanStorageJob implements Runnable {

    /**
     * 7516192768 bytes is 7 × 1073741824, which is 7 GiB. Cleaning starts only when usable space
     * falls below this value.
     */
    private final long MIN_FREE_SPACE = 7516192768L;

    /**
     * 10 GiB. Starting below 7 GiB, a run that finds enough files keeps deleting until usable
     * space exceeds this, freeing roughly 3 GiB or more.
     */
    private final long MAX_FREE_SPACE = 10737418240L;
    private final Logger log = LoggerFactory.getLogger("pro.obvarel.video.job.CleanStorageJob");
    private final Path storageDir;

    public CleanStorageJob(Path storageDir) {
        if (storageDir == null) {
            throw new IllegalArgumentException("Storage dir is null");
        }
        this.storageDir = storageDir;
    }

    @Override
    public void run() {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        FileSystem defaultFileSystem = FileSystems.getDefault();
        for (Path rootPath : defaultFileSystem.getRootDirectories()) {
            log.info("Root: {}", rootPath);
            // A failure on one root is logged, and the loop moves on to the remaining roots.
            try {
                FileStore fileStore = Files.getFileStore(rootPath);
                log.info("available={}, total={}", numberFormat.format(fileStore.getUsableSpace()),
                        numberFormat.format(fileStore.getTotalSpace()));
            } catch (IOException e) {
                log.error("Error on check spaces", e);
            }
        }
        // A missing path or a non-directory ends the run quietly after the space logging.
        if (!Files.isDirectory(storageDir)) {
            return;
        }
        log.info("Run storage cleaner");
        File storageFile = storageDir.toFile();

        // The space is measured on the store that holds storageDir, not on the roots logged above.
        if (storageFile.getUsableSpace() < MIN_FREE_SPACE) {
            try {
                cleanOldFiles(storageDir);
            } catch (IOException e) {
                log.error("Error on clean", e);
                ErrorTracker.reportOnce(e.getMessage());
            }
        }
        log.info("Finish\n");
    }

    void cleanOldFiles(Path storageDir) throws IOException {
        log.info("Start clean");
        // Files are deleted in Path's natural ordering, and space is rechecked after each
        // deletion. For example, at 6 GiB free, deletion continues until a check reads more than
        // 10 GiB.
        for (Path path : listFilesSorted(storageDir)) {
            log.info("Delete {}", path);
            // If a deletion fails, for example because the file has vanished, it throws, the
            // remaining files are skipped, and run catches the error.
            Files.delete(path);
            if (storageDir.toFile().getUsableSpace() > MAX_FREE_SPACE) {
                break;
            }
        }
    }


    Set<Path> listFilesSorted(Path directory) throws IOException {

        Supplier<Set<Path>> collectionSupplier = () -> new TreeSet<>();

        // Walks at most five levels below the directory and keeps every path that is not a
        // directory. The TreeSet orders the paths naturally and removes duplicates, and
        // try-with-resources closes the walk stream.
        try (Stream<Path> stream = Files.walk(directory, 5)) {
            return stream.filter(path -> !Files.isDirectory(path))
                    .collect(Collectors.toCollection(collectionSupplier));
        }
    }


}
