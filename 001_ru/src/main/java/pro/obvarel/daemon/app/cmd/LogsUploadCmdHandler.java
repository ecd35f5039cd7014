/*
 * Collects every file under logs whose last-modified local date lies in the command's range and
 * writes them into one zip under data/upload named after the command id. The zip is then passed to
 * uploadFile from BaseCmdHandler. Any I/O, service or runtime failure goes to failWithException,
 * and the zip is deleted afterwards whether or not the upload worked.
 */
package pro.obvarel.daemon.app.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.files.FileUtils2;

/**
 * Command 20, log request: the files of logs/ changed from dateFrom to dateTo (both inclusive,
 * today when not set) are zipped and uploaded as the command file.
 */
class LogsUploadCmdHandler extends BaseCmdHandler {

    public LogsUploadCmdHandler(StorageVisitor client) {
        super(client);
    }

    @Override
    protected void process(CommandDto command) {
        LocalDate from = command.getDateFrom() != null ? command.getDateFrom() : LocalDate.now();
        LocalDate to = command.getDateTo() != null ? command.getDateTo() : LocalDate.now();
        File zip = FileUtils2.getFile("data/upload", "logs-" + command.getId() + ".zip");
        try {
            // The filter returns true for every name, so all files found are candidates and only
            // the date check below selects them.
            List<File> logs = FileUtils2.listFilesRecursive(FileUtils2.getDir("logs"), (dir, name) -> true);
            int count = 0;
            Set<String> names = new HashSet<>();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : logs) {
                    // The date is taken in the system default time zone, and only the calendar day
                    // is compared, so the time of day never matters.
                    LocalDate modified = Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
                    if (modified.isBefore(from) || modified.isAfter(to)) {
                        continue;
                    }
                    String name = file.getName();
                    // Zip entry names must be unique, so a repeated name from another folder gets
                    // a counter prefix: a second app.log becomes 1-app.log, a third tries
                    // 1-app.log, fails, and becomes 2-app.log.
                    for (int i = 1; !names.add(name); i++) {
                        name = i + "-" + file.getName();
                    }
                    out.putNextEntry(new ZipEntry(name));
                    try (InputStream in = new FileInputStream(file)) {
                        in.transferTo(out);
                    }
                    out.closeEntry();
                    count++;
                }
            }
            logger.info("Logs from {} to {}: {} files", from, to, count);
            // Runs after the zip stream is closed, so the archive is complete; with no matching
            // files an empty zip is still uploaded.
            uploadFile(command, zip);
        } catch (IOException | ObvarelServiceException | RuntimeException e) {
            failWithException(command, e);
        } finally {
            // Runs on failure too, so a partial archive is not left in data/upload.
            zip.delete();
        }
    }
}
