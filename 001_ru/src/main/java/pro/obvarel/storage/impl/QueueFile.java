/*
 * Pairs a queue data file with a sibling file that holds a salted SHA-256 digest of its bytes, so
 * the data file can later be checked against it. writeHash has to run after the data file is
 * complete; isHashValid recomputes the digest and compares it byte for byte with the stored one.
 * delete removes both files. I/O and digest failures are swallowed: writeHash then writes nothing,
 * and isHashValid returns false.
 */
package pro.obvarel.storage.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Файл очереди
 */
class QueueFile {
    private final File file;
    /**
     * Path built once by withExtension from the data file. For example, "12.dat" gives "12.hash".
     */
    private final File hash;

    /**
     * Файл для сохраненния объекта очереди
     *
     * @param file файл объекта очереди
     */
    public QueueFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Illegal argument exception");
        }
        this.file = file;
        this.hash = withExtension(file, "hash");
    }

    public File getFile() {
        return file;
    }

    /**
     * If the digest cannot be computed, nothing is written and any older hash file stays as it
     * was. isHashValid will then compare against that old digest.
     */
    public void writeHash() {
        byte[] hash = computeHash();
        if (hash != null) try (FileOutputStream fos = new FileOutputStream(this.hash)) {
            fos.write(hash);
            fos.flush();
        } catch (IOException ignored) {
        }
    }

    public boolean isHashValid() {
        byte[] newHash = computeHash();
        if (newHash == null) {
            return false;
        }

        // A SHA-256 digest is 32 bytes, so a hash file of any other length fails here without
        // being opened.
        if (!this.hash.isFile() || !this.hash.canRead() || this.hash.length() != newHash.length) {
            return false;
        }

        try (final FileInputStream fis = new FileInputStream(this.hash)) {
            byte[] currentHash = new byte[newHash.length];

            int offset = 0;
            int readed;
            // Reads until all 32 bytes are in. Once offset reaches the length, the next read asks
            // for 0 bytes and the loop breaks. An early end of file returns -1 and leaves offset
            // short, which throws below and yields false.
            while ((readed = fis.read(currentHash, offset, currentHash.length - offset)) >= 0) {
                if (offset >= currentHash.length) break;
                if (readed > 0) offset += readed;
            }
            if (offset != currentHash.length) {
                throw new IOException("Can't read hash");
            }
            return Arrays.equals(currentHash, newHash);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The results of File.delete are ignored, so a file that cannot be removed remains without any
     * report.
     */
    public void delete() {
        this.file.delete();
        this.hash.delete();
    }

    private byte[] computeHash() {
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        try (final BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            // The salt ends with the data file's name, so identical bytes under another name give
            // a different digest. A renamed data file therefore fails isHashValid.
            md.update(getSaltBytes());

            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = bufferedInputStream.read(buffer)) >= 0) {
                md.update(buffer, 0, readBytes);
            }
            return md.digest();
        } catch (IOException | NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    // naive method
    static File withExtension(File file, String extension) {
        final String path = file.getPath();
        // Replaces the text after the last dot, or appends one when there is none or the dot is at
        // index 0. For example, "item" gives "item.hash" and ".queue" gives ".queue.hash".
        final int index = path.lastIndexOf('.');
        if (index > 0) {
            return new File(path.substring(0, index) + '.' + extension);
        }
        return new File(path + '.' + extension);
    }

    private byte[] getSaltBytes() {
        // The salt is this fixed prefix followed by the data file's name, encoded as UTF-8 bytes.
        return ("gswhh7gbv9hv9ms6eornv123" + file.getName()).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "QueueFile{" +
                "content=" + file +
                ", hash=" + hash +
                '}';
    }
}
