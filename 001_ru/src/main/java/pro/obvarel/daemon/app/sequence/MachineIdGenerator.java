/*
 * Hands out MachineId values made from a fixed prefix of one or two characters and a counter kept
 * in a file. The counter is loaded lazily on first use, used as is, then advanced, wrapped from
 * 999 back to 1 and saved after every call. A missing, unreadable, non-numeric or out-of-range
 * file starts it at 1.
 */
package pro.obvarel.daemon.app.sequence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import pro.obvarel.model2.sale.MachineId;

import ru.torteza.daemon.files.FileUtils2;

public class MachineIdGenerator {
    private final String prefix;
    private final File file;

    private Integer counter;

    public MachineIdGenerator(File file,
                              String prefix) {
        if (file == null) throw new IllegalArgumentException("File is null");
        if (prefix == null || prefix.isBlank() || prefix.length() > 2)
            throw new IllegalArgumentException("Prefix has wrong value: " + prefix);
        this.file = file;
        this.prefix = prefix;
    }

    public synchronized MachineId nextId() {
        if (counter == null) counter = loadCounter();
        MachineId res = new MachineId(prefix, counter);
        counter++;
        if (counter > 999) counter = 1;
        saveCounter();
        return res;
    }

    private int loadCounter() {
        try {
            if (!file.canRead()) return 1;
            int i = Integer.parseInt(FileUtils2.readText(file).trim());
            if (i <= 0 || i > 999) i = 1;
            return i;
        } catch (IOException | NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Write failures are ignored, and the in-memory counter keeps advancing.
     */
    private void saveCounter() {
        try {
            FileUtils2.writeText(file, Integer.toString(counter), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // ignore
        }
    }
}
