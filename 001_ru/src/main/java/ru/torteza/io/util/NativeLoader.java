/*
 * Loads a JNI library shipped as a classpath resource. load calls extractLibrary, which builds a
 * platform-specific file name and copies that resource into a new temp file marked for deletion on
 * exit. The temp file's absolute path is then passed to System.load. The platform details are read
 * once from system properties into static fields.
 */
package ru.torteza.io.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {

    /**
     * JVM bitness as the string "32" or "64", used directly in the file name.
     */
    private static final String dataModel = System.getProperty("sun.arch.data.model");
    private static final String osArch = System.getProperty("os.arch");
    private static final String libSuffix = System.getProperty("os.name").toLowerCase().contains("win") ? ".dll" : ".so";

    private NativeLoader() {
    }

    public static void load(String path, String name) {
        System.load(extractLibrary(path, name));
    }

    /**
     * Copies the platform specific library from the classpath into a temporary file
     * and returns its absolute path.
     */
    public static String extractLibrary(String path, String name) {
        // The path must start with a slash because Class.getResourceAsStream would otherwise
        // resolve it relative to this class's package.
        if ((path == null) || (path.isEmpty()) || (!path.startsWith("/"))) {
            throw new IllegalArgumentException("Path is wrong");
        }
        if ((name == null) || (name.isEmpty())) {
            throw new IllegalArgumentException("Library name is wrong");
        }
        try {
            // For example, name "serial" on 64-bit aarch64 Linux gives "serial-arm-64.so", and on
            // 32-bit x86 Windows gives "serial-32.dll".
            String fileName = name + "-" + (isArmArch(osArch) ? "arm-" : "") + dataModel + libSuffix;
            // File.createTempFile needs a name of at least three characters and gives a unique
            // file ending in, for example, ".so.sl".
            File file = File.createTempFile(name, libSuffix + ".sl");
            file.deleteOnExit();

            return copyResource(file, path, fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String copyResource(File file, String parent, String fileName) throws IOException {
        byte[] buf = new byte[1024];

        // Collapses repeated slashes, so parent "/lib/" and "serial-64.so" give
        // "/lib/serial-64.so".
        String path = (parent + "/" + fileName).replaceAll("/{2,}", "/");
        InputStream is = NativeLoader.class.getResourceAsStream(path);
        if (is == null) {
            throw new FileNotFoundException("File " + path + " was not found inside JAR.");
        }
        OutputStream os = new FileOutputStream(file);
        try {
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } finally {
            // Both streams are closed even when the copy fails, and errors from closing are
            // ignored.
            closeQuietly(os);
            closeQuietly(is);
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isArmArch(String osArch) {
        // Matches only "arm" or "aarch64", ignoring case.
        return ("arm".equalsIgnoreCase(osArch)) || ("aarch64".equalsIgnoreCase(osArch));
    }
}
