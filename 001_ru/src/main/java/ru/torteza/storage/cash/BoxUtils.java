/*
 * Helpers for visiting each box of a group and validating box ids.
 */
package ru.torteza.storage.cash;

public class BoxUtils {

    public static void visitAll(BoxGroup2 boxGroup, BoxVisitor visitor) {
        for (Box box : boxGroup.getBoxes()) {
            visitor.visit(box);
        }
    }

    static void checkBoxId(int boxId) {
        // Ids are limited to 0..10 inclusive, so 11 boxes at most per store.
        if (boxId < 0 || boxId > 10) {
            throw new IllegalArgumentException("BoxId must be in range 0..10");
        }
    }
}
