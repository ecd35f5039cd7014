package ru.torteza.updater5.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;

/**
 * На каждый запрос на обновление своя задача
 * <p>
 * Все файлы обновления скачиваются в отдельную папку загрузки
 */
class UpdateHandler {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateHandler.class);

    /**
     * Shared retry limit: each file download and each update list fetch gets up to 5 tries.
     */
    private static int maxAttempts = 5;

    private final UpdateJob job;
    private final Transport transport;
    private final File appDir; //рабочая папка
    private final File listDir; //папка для списков обновления
    private final File downloadDir; //папка загрузки обновлений
    private final File removeMarker; //файл для сигнализации о необходимости перезапустить задачу
    private final UpdateListener listener;

    public UpdateHandler(UpdateJob job) {
        if (job == null) {
            throw new IllegalArgumentException("UpdateJob is null");
        }
        this.job = job;

        transport = job.getTransport();
        appDir = job.getAppDir();
        downloadDir = job.getDownloadDir();
        listDir = job.getListDir();
        listener = job.getListener();
        // The marker lives in the list folder and is rewritten by collectRedundantFiles; its
        // presence after that call is reported as needTryAgain.
        removeMarker = new File(listDir, ".remove");
    }

    /**
     * Выполняем обновления
     * <p>
     * 1. Скачиваем актуальный список файлов на обновление
     * 2. Проверяем директорию загрузки файлов
     * 3. Проверяем наличие и валидность файла на обновление
     * 4. Если файла нет, - скачиваем его в папку обновления
     * 5. В любом случае проверяем CRC файла, если CRC не сошёлся - повторяем
     * 6. Если файлы по списку закончились, - собираем список лишних файлов относительно рабочей папки: на удаление
     * 7. Сообщаем слушателю результат и список файлов на удаление
     */
    public void performUpdate() {
        UpdateList updateList;
        UpdateList remains;
        // Two full passes. If a checksum mismatch survives the first pass, the list is fetched
        // again and the files re-checked; after the second mismatch the job ends with onError.
        int totalAttempts = 2;
        int attempt = 0;
        String crcFailedFile = null;

        job.getListener().onStart();
        try {
            // The post-increment runs the body with attempt 1 and 2, so the log shows 0 and 1.
            while (attempt++ < totalAttempts) {
                LOG.info("Make iteration: {}", attempt-1);
                updateList = getUpdateInfo();
                // Items already valid in the download or work folder are dropped here, so a second
                // pass downloads only what still fails.
                remains = revalidateList(updateList);
                listener.onListReceived(remains);
                // Checked against the full list, not remains, because remains omits items that are
                // already valid in the download folder.
                validateDownloadDir(updateList); //удаляем ненужные файлы из папки загрузки

                LOG.info("Total items: {}, total size: {}", remains.count(), remains.totalSize());
                // When nothing remains, the work is reported as finished. needTryAgain is set if
                // the download folder still holds any file or the remove marker was written.
                if (remains.count() == 0) {
                    //скачиваем только если на обновление действительно что-то есть
                    LOG.info("Nothing todo");
                    // hasFiles is taken first, but the marker is tested after
                    // collectRedundantFiles, since that call deletes the marker and may recreate
                    // it.
                    boolean hasFiles = FileUtils2.hasFiles(job.getDownloadDir());
                    Set<File> removalFiles = collectRedundantFiles(updateList);
                    LOG.info("Redundant files: {}", removalFiles);
                    LOG.info("Has files: {}, has redundant file: {}", hasFiles, removeMarker.exists());
                    listener.onFinished(hasFiles || removeMarker.exists(), removalFiles);
                    return;
                }

                // Reset on each pass so the error names the first failing file of the last pass.
                crcFailedFile = null;
                boolean success = true;
                for (UpdateItem item : remains.getItems()) {
                    // Throws IOException for a name that resolves outside the download folder or
                    // to the folder itself; the catch below turns that into onError.
                    File updateFile = resolveInside(job.getDownloadDir(), item.getName());
                    File dir = updateFile.getParentFile();
                    if (!dir.isDirectory()) {
                        LOG.info("Create dirs {}, result: {}", dir.getAbsolutePath(), dir.mkdirs());
                    }

                    // A size of zero or less is never downloaded, only created empty.
                    // createNewFile leaves an existing file as it is, and its hash is still
                    // compared below.
                    if (item.getSize() <= 0) {
                        LOG.info("Create empty file, result={}", updateFile.createNewFile());
                    } else {
                        downloadFile(item.getName(), updateFile);
                    }

                    // Every file is hashed, including fresh downloads. A mismatch does not stop
                    // the loop, so the remaining items are still fetched.
                    boolean validCrc = FileUtils2.sha256Hex(updateFile).equals(item.getHashSha256());
                    LOG.info("crc: {}\n", validCrc ? "OK" : "ERROR");
                    if (!validCrc && crcFailedFile == null) {
                        crcFailedFile = item.getName();
                    }
                    success &= validCrc;
                }

                if (success) {
                    LOG.info("Success!");
                    Set<File> removalFiles = collectRedundantFiles(updateList);
                    LOG.info("Redundant files: {}", removalFiles);
                    // needTryAgain is always true here, since the downloaded files are still in
                    // the download folder.
                    listener.onFinished(true, removalFiles);
                    return;
                }
                LOG.error("Has wrong checksum, retry");
            }
            // Reached only when both passes ended with a checksum mismatch.
            listener.onError(new Exception("File '" + crcFailedFile + "' has wrong checksum"));

        } catch (IOException | HandlerException | TransportException e) {
            LOG.error("Error on download", e);
            listener.onError(e);
        }
    }

    /**
     * Создаём файл со списком файлов на удаление
     * <p>
     * Проверяем рабочую папку - строим список лишних файлов, все это записываем в файл
     * Здесь мы не подчищаем пустые папки в рабочей, допускаем вероятность наличия таких папок
     *
     * @param updateList список на обновление
     * @return список файлов на удаление
     * @throws IOException if error
     */
    private Set<File> collectRedundantFiles(UpdateList updateList) throws IOException {
        LOG.info("Validate files in work dir={}", appDir.getAbsolutePath());
        // Deleted first so a marker from an earlier run does not survive when nothing is redundant
        // now.
        removeMarker.delete();

        Map<String, Integer> options = FileUtils2.buildUpdateOptions(updateList, downloadDir, appDir);
        LOG.info("Update options: {}", options);
        // Without any .ralriro options nothing is collected, and the marker stays deleted.
        if (options.isEmpty()) {
            LOG.info("Nothing todo");
            return new HashSet<>();
        }

        FileRemovalCollector collector = new FileRemovalCollector(updateList, options);
        FileUtils2.forEachFile(appDir, collector);

        if (!collector.isNothingToRemove()) {
            LOG.info("Create '{}'", removeMarker.getAbsolutePath());
            // One absolute path per line, written only when at least one file is to be removed.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(removeMarker))) {
                for (File file : collector.getToRemove()) {
                    writer.write(file.getAbsolutePath() + "\n");
                }
            }
        }
        LOG.info("Done!\n");
        return collector.getToRemove();
    }

    private void validateDownloadDir(UpdateList updateList) {
        LOG.info("Validate download dir");
        FileUtils2.forEachFile(downloadDir, new UnusedFileDeleter(updateList));
        LOG.info("Done!\n");
    }

    /**
     * @param remoteName название удаленного файла
     * @param localFile  файл, куда скачать
     * @throws TransportException if error
     */
    private void downloadFile(String remoteName, File localFile) throws TransportException {
        int tryCounter = 0;
        TransportException error = null;

        // The exception from the last failed try is rethrown. With maxAttempts of 1 or more, error
        // is non-null at the throw.
        while (tryCounter++ < maxAttempts) {
            try {
                transport.download(remoteName, localFile, false);
                return;
            } catch (TransportException e) {
                error = e;
            }
        }
        throw error;
    }

    /**
     * Перезапрашиваем текущее состояние папки на скачивание обновления
     * <p>
     * На случай если папка не чистилась и файлы остались - проверяем их на валидность по размеру и crc
     * <p>
     * Это нужно чтобы не скачивать файлы по новой
     *
     * @param fullList исходный список на обновление
     * @return список на обновление, который нужно скачать
     * @throws IOException if error
     */
    private UpdateList revalidateList(UpdateList fullList) throws IOException {
        LOG.info("Re-validate list");
        List<UpdateItem> forUpdate = new LinkedList<>();

        for (UpdateItem item : fullList.getItems()) {
            // A null filter admits every item. Rejected items are neither downloaded nor reported
            // in remains.
            if (job.getItemFilter() != null && !job.getItemFilter().test(item)) {
                LOG.debug("Skip: {}", item);
                continue;
            }

            File file = resolveInside(downloadDir, item.getName());
            if (file.canRead()) {
                // The length is compared before hashing, so files of the wrong size are never
                // hashed.
                if (file.length() == item.getSize() && FileUtils2.sha256Hex(file).equals(item.getHashSha256())) {
                    LOG.debug("Skip: {}", item);
                    continue;
                }
                // A file of equal length with a wrong hash, or a longer one, is deleted. A shorter
                // file is left in place.
                if (file.length() >= item.getSize()) {
                    //если файл подозрительно большой - выпиливаем
                    LOG.info("Delete file {}, res {}", file.getAbsolutePath(), file.delete());
                }
            } else {
                //ещё проверяем файл в рабочей папке
                File appFile = resolveInside(appDir, item.getName());
                // Checked only when the download copy is unreadable. A matching copy in the work
                // folder needs no download.
                if (appFile.canRead() && appFile.length() == item.getSize()
                        && (FileUtils2.sha256Hex(appFile).equals(item.getHashSha256()))) {
                    LOG.debug("Skip: {}", item);
                    continue;
                }
            }
            forUpdate.add(item);
            LOG.info("Add to result: {}", item);
        }

        LOG.info("Done!\n");
        return new UpdateList(forUpdate);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. For example, base /app
     * with name "../etc/x" gives /etc/x and is rejected; "" or "." gives /app itself and is
     * rejected too. Path.startsWith compares whole name elements, so /app2 does not count as
     * inside /app.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        Path basePath = base.getCanonicalFile().toPath();
        Path filePath = file.getCanonicalFile().toPath();
        if (!filePath.startsWith(basePath) || filePath.equals(basePath)) {
            throw new IOException("Wrong item name: '" + name + "'");
        }
        return file;
    }

    /**
     * 1. Скачиваем указатель на список обновлений
     * 2. Читаем в нём хэш актуального списка обновления
     * 3. Проверяем есть ли в папке загрузки актуальный список на обновление
     * 4. Если нет - скачиваем с учётом возможных ошибок сети
     * 5. Парсим список в модель
     *
     * @return список на обновление
     * @throws HandlerException ошибка в случае если скачать файл не удалось.
     */
    private UpdateList getUpdateInfo() throws HandlerException {
        int iterations = 0;
        HandlerException error = null;
        LOG.info("Get update info");

        // A FILE_NOT_EXIST TransportException stops the retries at once. Other transport errors
        // and IO errors, including a list hash mismatch, are retried up to maxAttempts.
        while (iterations < maxAttempts) {
            try {
                iterations++;
                LOG.info("Make try {}", iterations);
                UpdateList list = fetchUpdateList();
                LOG.info("Done!\n");
                return list;

            } catch (TransportException e) {
                error = new HandlerException(e);
                if (e.getError() == TransportException.FILE_NOT_EXIST) {
                    break;
                }
            } catch (IOException e) {
                error = new HandlerException(e);
            }
        }
        // The loop runs at least once, so error is set whenever this line is reached.
        throw error;
    }

    private UpdateList fetchUpdateList() throws TransportException, IOException {
        // A list preset in the job skips all network access and is used as is on every pass.
        UpdateList list = job.getUpdateList();
        if (list == null) {
            //пробуем скачать список на обновление
            LOG.info("Build update list");
            boolean needDownload = true;
            File entryFile = new File(listDir, "entry.json");
            File listFile = new File(listDir, "list.json.gz");

            //всегда перезаписываем entry файл
            transport.download("entry.json", entryFile, true);
            UpdateItem entry = FileUtils2.readListItem(entryFile);
            // The local list is reused only when its hash equals the one in the freshly downloaded
            // entry.
            if (listFile.exists()) {
                //существует локальный список на обновление
                String hash = FileUtils2.sha256Hex(listFile);
                LOG.info("{} info, remote hash: {}, local hash: {}", "list.json.gz", entry.getHashSha256(), hash);
                needDownload = !hash.equals(entry.getHashSha256());
            }

            if (needDownload) {
                //локально файла нет, либо не совпала хэш сумма, скачиваем с сервера
                transport.download("list.json.gz", listFile, true);
                String checksum = FileUtils2.sha256Hex(listFile);
                // The IOException from a mismatch is retried by getUpdateInfo.
                if (!checksum.equals(entry.getHashSha256())) {
                    throw new IOException("New hash=" + checksum + ", but expected=" + entry.getHashSha256());
                }
            }
            LOG.info("Parse update list");
            list = FileUtils2.readUpdateList(listFile);
            LOG.info("Done");
        }

        LOG.info("Total items: {}, total size: {}", list.count(), list.totalSize());
        return list;
    }
}
