/*
 * Predicate given to each UpdateJob that selects files by platform. Items whose name does not
 * start with "os/" always pass. "os/" items pass only if they begin with "os/" plus the OS and
 * architecture suffix computed once, at construction, from JVM system properties.
 */
package pro.obvarel.daemon.update;

import java.util.Locale;
import java.util.function.Predicate;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.updater5.model.UpdateItem;

/**
 * Filtering files by OS and architecture.
 * If the file name starts with "os/", check that the name starts with the OS and hardware taken from JVM
 */
class OsFilter implements Predicate<UpdateItem> {

    private final String osSuffix;

    public OsFilter() {
        this.osSuffix = detectOsArch();
    }

    @Override
    public boolean test(UpdateItem updateItem) {
        // Example: on Windows amd64 the suffix is "windows/x64", so "os/windows/x64/lib.dll"
        // passes, "os/linux/x64/lib.so" is rejected, and "bin/app.jar" passes.
        if (updateItem.getName().startsWith("os/")) {
            return updateItem.getName().startsWith("os/" + osSuffix);
        }
        return true;
    }

    private String detectOsArch() {
        String os = "";
        String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        if (osName.contains("windows")) {
            os = "windows";
        } else if (osName.contains("linux")) {
            os = "linux";
        } else {
            // An unknown OS or architecture is reported once and yields null instead of a suffix.
            ErrorTracker.reportOnce("Updater, unknown OS: " + osName);
            return null;
        }
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ENGLISH);
        String model = System.getProperty("sun.arch.data.model").toLowerCase(Locale.ENGLISH);
        // For ARM, the JVM data model supplies the bit width, so aarch64 with model "64" gives for
        // example "linux/arm64".
        if ("arm".equals(arch) || "aarch64".equals(arch)) {
            return os + "/arm" + model;
        } else if ("amd64".equals(arch)) {
            return os + "/x64";
        } else if ("x86".equals(arch)) {
            return os + "/x86";
        } else {
            ErrorTracker.reportOnce("Updater, unknown arch/model: " + arch + "/" + model);
            return null;
        }
    }
}
