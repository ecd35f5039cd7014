/*
 * Holds the update items read from the JSON key list and reports how many there are and their
 * summed byte size.
 */
package ru.torteza.updater5.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateList {
    @SerializedName("list")
    private final List<UpdateItem> items;

    public UpdateList(List<UpdateItem> items) {
        if (items == null) {
            throw new IllegalArgumentException("Items is null");
        }
        // The caller's list is stored as given, not copied, so later changes to it show through
        // here.
        this.items = items;
    }

    public List<UpdateItem> getItems() {
        return items;
    }

    public int count() {
        return items.size();
    }

    /**
     * Sums each item's size into a long, so items of 100 and 250 bytes give 350 and an empty list
     * gives 0.
     */
    public long totalSize() {
        long size = 0;

        for (UpdateItem item : items) {
            size += item.getSize();
        }

        return size;
    }

    @Override
    public String toString() {
        return "UpdateList{" +
                "items=" + items +
                '}';
    }
}
