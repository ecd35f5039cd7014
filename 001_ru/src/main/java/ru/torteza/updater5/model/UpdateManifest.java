/*
 * Holds a manifest version and one update item; with no constructor or setters, only
 * deserialization can fill them.
 */
package ru.torteza.updater5.model;

import com.google.gson.annotations.SerializedName;

public class UpdateManifest {
    @SerializedName("version")
    private int version;

    /**
     * Here the JSON key list maps to a single object, not an array.
     */
    @SerializedName("list")
    private UpdateItem item;

    public UpdateItem getItem() {
        return item;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "version=" + version +
                ", list=" + item +
                '}';
    }
}
