/*
 * Small helpers: walking a store's boxes in array order with a visitor, and the inclusive 0..10
 * box id range check used by Transfer.
 */
package ru.torteza.storage.cash;

public class StoreUtils {
    
    public static void walk(Store store, BoxVisitor visitor) {
        for(Box b: store.getBoxes()) {
            visitor.visit(b);
        }
    }

    static void checkBoxId(short boxId) {
        if (boxId < 0 || boxId > 10)
            throw new IllegalArgumentException("BoxId must be in range 0..10");
    }
    
}
