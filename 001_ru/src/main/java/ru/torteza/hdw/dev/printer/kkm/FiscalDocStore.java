/*
 * Keeps fiscal operations that could not be printed as pretty JSON files in one directory, one
 * file per operation, each named by its write time in milliseconds. write adds a file,
 * loadOperations reads the oldest ones back as OperationHolders, and OperationHolder.finish moves
 * a handled file into the arch subfolder. A cached count avoids listing the folder on every query
 * and is reset to null whenever files are archived. Every public method, and finish, locks the
 * store instance before touching the count or the broken flag.
 */
package ru.torteza.hdw.dev.printer.kkm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.NameFileComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.json.JsonConverter;
import ru.torteza.hardware.json.JsonConverters;
import ru.torteza.hardware.json.JsonSyntaxException;
import ru.torteza.hdw.dev.printer.FiscalOperation;

public class FiscalDocStore {

    private static final Logger logger = LoggerFactory.getLogger(FiscalDocStore.class.getName());

    private final File dir;
    private final JsonConverter json = JsonConverters.createPrettyConverter();

    /**
     * Cached number of .json files. Null means it must be recounted by listing the directory.
     */
    private Integer operationCount;
    /**
     * This is set when any archive move fails and is never cleared here. Once it is set,
     * loadOperations returns an empty list.
     */
    private boolean broken;


    public FiscalDocStore(File dir) {
        // For a directory, canExecute means it can be searched. A missing path or a plain file is
        // rejected.
        if (dir.isDirectory() && dir.canExecute()) {
            this.dir = dir;
        } else {
            throw new IllegalArgumentException("Should be folder: " + dir.getAbsolutePath());
        }
    }

    public synchronized void write(FiscalOperation op) {
        try {
            String s = json.toJson(op);
            logger.info(s);
            // Counted before the write, so the new file is not counted twice when the cache is empty.
            int count = countOperations();
            File target = new File(dir, newFileName());
            // Names come from the current millisecond, so a clash is retried until the clock moves
            // on to a free name.
            while (target.exists()) {
                target = new File(dir, newFileName());
            }
            FileUtils.write(target, s, StandardCharsets.UTF_8);
            operationCount = count + 1;
        } catch (IOException e) {
            logger.error("Error on write operation", e);
        }
    }

    public synchronized int getOperationCount() {
        return countOperations();
    }

    public synchronized List<OperationHolder> loadOperations(int count) {
        File[] files = listJsonFiles();
        List<OperationHolder> l = new LinkedList<>();

        if (broken) {
            return l;
        }

        // Names are millisecond timestamps, so name order matches write order as long as the names
        // have the same number of digits.
        Arrays.sort(files, NameFileComparator.NAME_COMPARATOR);
        for (int i = 0; i < count && i < files.length; i++) {
            File file = files[i];
            try {
                FiscalOperation fo = json.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), FiscalOperation.class);
                l.add(new OperationHolder(fo, file));
            } catch (JsonSyntaxException | IOException e) {
                logger.error("Error on load " + file, e);
                // A file that cannot be read or parsed is archived so it is not tried again, and
                // the count is dropped. The list may then hold fewer than count entries.
                archive(file);
                operationCount = null;
            }
        }

        return l;
    }

    private int countOperations() {
        if (operationCount == null) {
            operationCount = listJsonFiles().length;
        }
        return operationCount;
    }

    static String newFileName() {
        return System.currentTimeMillis() + ".json";
    }

    private File[] listJsonFiles() {
        // Only writable regular .json files in the top folder count. The arch subfolder is a
        // directory, so it is skipped.
        File[] files = dir.listFiles(f -> f.isFile() && f.canWrite() && f.getAbsolutePath().endsWith(".json"));

        return files == null ? new File[0] : files;
    }

    public class OperationHolder {
        private final FiscalOperation operation;
        private final File file;
        private boolean finished;

        public OperationHolder(FiscalOperation operation, File file) {
            this.operation = operation;
            this.file = file;
        }

        public FiscalOperation getOperation() {
            return operation;
        }

        public void finish() {
            // This locks the outer store because archiving changes the shared count. A second
            // finish on the same holder throws.
            synchronized (FiscalDocStore.this) {
                if (!finished) {
                    archive(file);
                    operationCount = null;
                    finished = true;
                } else {
                    throw new IllegalArgumentException("Already finished");
                }
            }
        }

        @Override
        public String toString() {
            return "OperationHolder{" +
                    "operation=" + operation +
                    ", file=" + file +
                    ", finished=" + finished +
                    '}';
        }
    }

    private void archive(File file) {
        try {
            // arch is created if needed. If a file with the same name already exists there, the
            // move fails and broken is set.
            FileUtils.moveFileToDirectory(file, new File(dir, "arch"), true);
        } catch (IOException e) {
            logger.error("Error on rename", e);
            broken = true;
        }
    }
}
