/*
 * Immutable record of one update file holding its name, SHA-256 hash text and byte size, stored
 * under the short JSON keys n, h and s. The constructor rejects a null or empty name, a negative
 * size and a hash whose length is not 64 characters.
 */
package ru.torteza.updater5.model;

import com.google.gson.annotations.SerializedName;

public class UpdateItem {
    @SerializedName("n")
    private final String name;

    @SerializedName("h")
    private final String hashSha256;

    @SerializedName("s")
    private final long size;

    public UpdateItem(String name, String hashSha256, long size) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Wrong file name: " + name);
        }
        // Zero is allowed, so empty files are valid items.
        if (size < 0) {
            throw new IllegalArgumentException("Wrong file size: " + size);
        }
        // Only the length is checked, not the characters, so any 64-character string passes and
        // strings of 63 or 65 characters fail.
        if (hashSha256 == null || hashSha256.length() != 64) {
            throw new IllegalArgumentException("Wrong hashSha256: " + hashSha256);
        }
        this.name = name;
        this.hashSha256 = hashSha256;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getHashSha256() {
        return hashSha256;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "UpdateItem{" +
                "name='" + name + '\'' +
                ", hashSha256='" + hashSha256 + '\'' +
                ", size=" + size +
                '}';
    }
}
