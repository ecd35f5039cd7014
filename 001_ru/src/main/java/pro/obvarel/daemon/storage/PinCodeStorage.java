/*
 * Issues random numeric pin codes that stay unique among stored ones by reserving each as an empty
 * file in a directory. It also deletes reservations older than a configured number of days. Both
 * methods are synchronized, so two concurrent callers are not handed the same code.
 */
package pro.obvarel.daemon.storage;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class PinCodeStorage {
    private final File dir;
    private final Random random = new SecureRandom();
    private final long lifeDays;

    public PinCodeStorage(File dir, int lifeDays) {
        if (dir == null) {
            throw new IllegalArgumentException("Dir is null");
        }
        if (lifeDays < 7 || lifeDays > 365) {
            throw new IllegalArgumentException("Life time should be in range 7..365");
        }
        this.dir = dir;
        this.lifeDays = lifeDays;
    }

    public synchronized String createPinCode(int len) {
        if (len < 3) {
            throw new IllegalArgumentException("Pin-code len is too short");
        }
        if (len > 8) {
            throw new IllegalArgumentException("Pin-code len is too long");
        }
        // Draws zero-padded codes until one has no readable file. For example, a length of 4 draws
        // from 0 to 9998, and a draw of 42 becomes "0042".
        while (true) {
            String pincode = String.format("%0" + len + "d", random.nextInt((int) Math.pow(10, len) - 1));
            // An issued pin-code is reserved by an empty file of the same name
            File stub = new File(dir, pincode);
            if (!stub.canRead()) {
                try {
                    stub.createNewFile();
                } catch (IOException ignored) {
                }
                return pincode;
            }
        }
    }

    public synchronized int removeExpired() {
        File[] stubs = dir.listFiles();
        if (stubs == null) {
            return 0;
        }
        int removed = 0;
        long now = System.currentTimeMillis();
        for (File stub : stubs) {
            // lifeDays is a long, so the product is computed in long milliseconds; 30 days gives
            // 2,592,000,000. Age is measured from the file's last-modified time.
            if (stub.lastModified() + lifeDays * 60 * 60 * 24 * 1000 < now) {
                stub.delete();
                removed++;
            }
        }
        return removed;
    }
}
