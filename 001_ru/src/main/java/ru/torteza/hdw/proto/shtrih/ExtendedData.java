/*
 * Holds a 64-bit params word and a line width. Only lineWidth has a getter, and toString shows
 * params in hex, e.g. 255 as 0xff.
 */
package ru.torteza.hdw.proto.shtrih;

public class ExtendedData {

    private final long params;
    private final int lineWidth;

    public ExtendedData(long params, int lineWidth) {
        this.params = params;
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public String toString() {
        return "ExtendedData{" +
                "params=" + String.format("0x%x",params) +
                ", lineWidth=" + lineWidth +
                '}';
    }
}
