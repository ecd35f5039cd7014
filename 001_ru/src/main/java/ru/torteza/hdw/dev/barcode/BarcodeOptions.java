/*
 * Immutable settings for a reader: the character that ends one scan and the duplicate-suppression
 * window in milliseconds. BarcodeReader uses the window with TimeUnit.MILLISECONDS. The defaults
 * are '\n' and 0, and with 0 TickSnapshot.hasElapsed returns true at once, so no duplicate is
 * filtered.
 */
package ru.torteza.hdw.dev.barcode;

import ru.torteza.io.ByteUtil;

public class BarcodeOptions {
    private final char stopChar;
    private final int ignoreDuplicates;

    public BarcodeOptions() {
        this('\n', 0);
    }

    public BarcodeOptions(char stopChar, int ignoreDuplicates) {
        this.stopChar = stopChar;
        this.ignoreDuplicates = ignoreDuplicates;
    }

    public char getStopChar() {
        return stopChar;
    }

    public int getIgnoreDuplicates() {
        return ignoreDuplicates;
    }

    /**
     * The stop character is shown through ByteUtil.formatHexInts so control characters such as
     * '\n' stay readable in logs.
     */
    @Override
    public String toString() {
        return "BarOptions{" +
                "stop=" + ByteUtil.formatHexInts(new int[] {stopChar}) +
                ", ignoreDuplicates=" + ignoreDuplicates +
                '}';
    }
}
