package ru.torteza.updater5.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.updater5.model.JsonMapper;
import ru.torteza.updater5.model.JsonSyntaxException;
import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;
import ru.torteza.updater5.model.UpdateManifest;

final class FileUtils2 {

    private static final Logger LOG = LoggerFactory.getLogger(FileUtils2.class);

    private FileUtils2() {}

    /**
     * Для каждого файла в папке и подпапках выполняем указанную операцию
     *
     * @param parent корневая папка
     * @param action выполняемая операци
     */
    public static void forEachFile(File parent, FileProcessor action) {
        // Paths start empty and are relative to parent with '/' separators, e.g. "lib/a.jar".
        walkFiles(parent, "", action);
    }

    private static void walkFiles(File parent, String path, FileProcessor action) {
        File current = new File(parent, path);
        // listFiles returns null for a non-directory or on an IO error; nothing is visited then.
        File[] files = current.listFiles();

        if (files != null) {
            for (File file : files) {
                // For example, path "lib" and file "a.jar" give "lib/a.jar". Backslashes in names
                // become '/'.
                String relative = path + (path.isEmpty() ? "" : "/") + file.getName().replace('\\', '/');
                // Only files reach the action. Empty folders are never reported.
                if (file.isDirectory()) {
                    walkFiles(parent, relative, action);
                } else {
                    action.process(file, relative);
                }
            }
        }
    }

    /**
     * Ищем файлы-маркеры *.ralriro из списка на обновление
     * <p>
     * Получаем из него значение clean.
     * Значение из папки загрузки важнее значения из рабочей папки.
     * <p>
     * После этого кладем полученные в файле-маркере значения в соответствующие папки
     *
     * @param updateList список на обновление
     * @param appDir     рабочая папка
     * @param downloadDir папка загрузки
     * @return список на действия с файлами
     */
    public static SortedMap<String, Integer> buildUpdateOptions(UpdateList updateList,
                                                                File downloadDir,
                                                                File appDir) {
        LOG.info("Search update options: ");
        SortedMap<String, Integer> result = new TreeMap<>();
        for (UpdateItem item : updateList.getItems()) {
            // Only list items whose names end in .ralriro carry options.
            if (item.getName().endsWith(".ralriro")) {
                String dir;
                int cleanOption;

                LOG.info("Process item: {}", item.getName());
                //смотрим опцию в рабочей папке, по умолчанию 0
                cleanOption = readCleanOption(new File(appDir, item.getName()), 0);

                //определяем опцию у загружаемого файла
                cleanOption = readCleanOption(new File(downloadDir, item.getName()), cleanOption);

                // Strips ".ralriro" plus one more character. For example, "lib/.ralriro" (13
                // chars) gives end 13 - 9 - 1 = 3, so the key is "lib".
                dir = item.getName().substring(0, Math.max(0, item.getName().length() - ".ralriro".length() - 1));
                LOG.info("Dir '{}' options: {}", dir, cleanOption);
                // The TreeMap keeps keys sorted. If two items map to the same folder, the later
                // one wins.
                result.put(dir, cleanOption);
            }
        }
        return result;
    }

    /**
     * Папка считается с файлами, если в ней есть хотя бы один файл.
     * Пустые папки - не считаются
     * @param dir папка для проверки
     * @return has-файлы или нет
     */
    public static boolean hasFiles(File dir) {
        // Searches recursively and returns true at the first regular file; nested empty folders
        // give false.
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    return true;
                }
                if (file.isDirectory() && hasFiles(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Читаем clean код из property-формата
     * @param file файл для чтения
     * @param oldClean значение clean по умолчанию
     * @return clean код или дефолтное значение
     */
    public static int readCleanOption(File file, int oldClean) {
        int cleanOption = oldClean;

        // Missing, unreadable or short files (5 bytes or less) keep oldClean; "clean=1" is 7 bytes
        // and passes.
        if (file.isFile() && file.canRead() && file.length() > 5) {
            try (InputStream is = new FileInputStream(file)) {
                Properties properties = new Properties();
                properties.load(is);

                String clean = properties.getProperty("clean");
                if (clean != null) {
                    cleanOption = Integer.parseInt(clean);
                }
            } catch (IOException | NumberFormatException ignored) {
            }
        }
        return cleanOption;
    }

    /**
     * Чтение файла построчно с обрезкой лишних пробелов
     *
     * @param file    файл
     * @param charset кодировка файла
     * @return текст файла
     * @throws IOException если ошибка при чтении
     */
    public static String readText(File file, Charset charset) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line is trimmed and ends with '\n', including the last one.
                sb.append(line.trim()).append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * Читаем описатель файла обновлений
     * @param file entry.json файл
     * @return описание списка обновлений
     */
    public static UpdateItem readListItem(File file) throws IOException {
        try {
            String text = readText(file, StandardCharsets.US_ASCII);
            UpdateManifest manifest = new JsonMapper().fromJson(text, UpdateManifest.class);
            // A manifest without an item is rejected as an IO error.
            if (manifest.getItem() == null) {
                throw new IOException("Wrong list item: '" + text + "'");
            }
            return manifest.getItem();

        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Читаем модель списка файлов обновления
     *
     * @param file list.json.gz файл
     * @return модель списка обновлений
     */
    public static UpdateList readUpdateList(File file) throws IOException {
        // The list is stored gzip-compressed and decoded as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line.trim()).append('\n');
            }
            return new JsonMapper().fromJson(sb.toString(), UpdateList.class);

        } catch (IOException | JsonSyntaxException e) {
            // JSON errors are wrapped as IOException, so callers handle one type and getUpdateInfo
            // retries them.
            throw new IOException(e);
        }
    }

    public static String sha256Hex(File file) throws IOException {
        // Hex of the SHA-256 of the whole file. Callers compare it with String.equals, so the case
        // must match the list's hash.
        return new DigestUtils("SHA-256").digestAsHex(file);
    }
}
