/*
 * Supplies a device token from the Serial line of /proc/cpuinfo. It is computed on first use and
 * cached under the instance lock.
 */
package pro.obvarel.daemon.app.machine.id;

import java.io.File;
import java.io.IOException;

import ru.torteza.daemon.files.FileUtils2;

public class RaspberrySupplier extends AbstractDeviceIdSupplier {

    private String cachedId;

    public synchronized String getDeviceId() {
        String id = cachedId;
        if (id == null) {
            id = computeId();
            cachedId = id;
        }
        return id;
    }

    private String computeId() {
        try {
            String text = FileUtils2.readText(new File("/proc/cpuinfo"));
            return buildToken(parseSerial(text));
        } catch (IOException e) {
            // A null result is not cached because cachedId stays null, so the next get retries the
            // read.
            return null;
        }
    }

    /**
     * Returns the trimmed value of the first line starting with Serial that splits into exactly
     * two parts on ':'. For example, "Serial : 12345" gives 12345. With no match it returns null,
     * which buildToken writes as null.
     */
    static String parseSerial(String text) {
        for (String token : text.split("\n")) {
            if (token.startsWith("Serial")) {
                String[] split = token.split(":");
                if (split.length == 2) {
                    return split[1].trim();
                }
            }
        }
        return null;
    }

    @Override
    public String get() {
        return getDeviceId();
    }
}
