/*
 * Deletes every .log file under logs/, recursively, then starts the normal Runner with the same
 * arguments.
 */
package pro.obvarel.daemon.app;

import java.io.File;

public class RunnerSpecial {

    public static void main(String[] args) {
        deleteLogs(new File("logs/"));
        Runner.main(args);
    }

    private static void deleteLogs(File root) {
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            for (File f : files) {
                deleteLogs(f);
            }
        }
        // Subdirectories are walked first; then any path ending in .log is deleted.
        if (root.getAbsolutePath().endsWith(".log")) {
            root.delete();
        }

    }
}
