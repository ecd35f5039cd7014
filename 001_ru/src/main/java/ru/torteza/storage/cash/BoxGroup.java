/*
 * Named, non-empty set of boxes that share one StoreCore. Iteration walks the boxes in array
 * order.
 */
package ru.torteza.storage.cash;

import java.util.Arrays;
import java.util.Iterator;

public class BoxGroup implements BoxGroup2 {

    private final String title;
    private final Box[] boxes;
    private final StoreCore storeData;

    /**
     * Title, boxes and store are required, and an empty array is refused.
     */
    public BoxGroup(String title, Box[] boxes, StoreCore storeData) {
        if (title == null) {
            throw new NullPointerException("Title is null");
        }
        if (boxes == null) {
            throw new NullPointerException("Boxes is null");
        }
        if (boxes.length == 0) {
            throw new IllegalArgumentException("Boxes is empty");
        }
        if (storeData == null) {
            throw new NullPointerException("StoreData is null");
        }
        this.title = title;
        this.boxes = boxes;
        this.storeData = storeData;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Box[] getBoxes() {
        // Returns the array itself, so changes to it show in the group.
        return boxes;
    }

    public StoreCore getStoreData() {
        return storeData;
    }

    @Override
    public Iterator<Box> iterator() {
        // A fixed-size list view over the array, so its iterator cannot remove boxes.
        return Arrays.asList(boxes).iterator();
    }
}
