package ru.torteza.hdw.dev.printer.pos.font;

/**
 * Glyph cell of a printer font in dots, e.g. 12 x 24.
 */
public class PaperSize {
    private final int width;
    private final int height;

    public PaperSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PaperSize{" + "width=" + width + ", height=" + height + '}';
    }
}
