/*
 * Stores each queued record as its own UTF-8 JSON file with the "json" extension and turns such
 * files back into records for the base storage class. createItem writes with the shared mapper,
 * and loadItem reads the whole text through readFileText before mapping it to the requested class.
 */
package pro.obvarel.storage.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.storage.StorageHandle;
import pro.obvarel.storage.StorageRecord;

public class JsonStorage extends AbstractStorage {
    private static final Logger log = LoggerFactory.getLogger(JsonStorage.class);

    private final JsonMapper mapper = JsonMappers.create(true);

    public JsonStorage(File rootDir) {
        super(rootDir);
        // Java runs field initializers only after super() returns, so mapper is already set when
        // load() is called here; a load run from inside the base constructor would still see it as
        // null.
        load();
    }

    @Override
    protected StorageHandle createItem(StorageRecord item, QueueFile qf) {
        // Write errors are logged and not rethrown, the partial file is removed so it is not left to
        // fail on load; the record stays queued in memory. The handle returned is always null.
        log.info("Save: {}", item);
        log.info("to: {}", qf.getFile().getAbsolutePath());
        // FileOutputStream truncates any existing file at this path, and try-with-resources closes
        // the writer before the method returns.
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(qf.getFile()), StandardCharsets.UTF_8)) {
            w.write(mapper.toJson(item));
        } catch (IOException e) {
            log.error("Error on save file", e);
            qf.getFile().delete();
        }
        return null;
    }

    @Override
    protected <T extends StorageRecord> StorageRecord loadItem(File file, Class<T> itemClass) throws IOException {
        try {
            String content = readFileText(file);
            return mapper.fromJson(content, itemClass);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected String getExtension() {
        return "json";
    }

    public static String readFileText(File file) throws IOException {
        return readFile(file, StandardCharsets.UTF_8);
    }

    public static String readFile(File file, Charset cs) throws IOException {
        return readStream(new FileInputStream(file), cs);
    }

    public static String readStream(InputStream stream, Charset cs) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(stream, cs))) {
            StringBuilder result = new StringBuilder();
            // readLine strips "\n", "\r" or "\r\n", so "a\r\nb" comes back as "a\nb\n" and an
            // empty stream gives "". Closing the reader also closes the FileInputStream that
            // readFile opened.
            for (String line; (line = r.readLine()) != null; ) {
                result.append(line).append('\n');
            }
            return result.toString();
        }
    }
}
