/*
 * Holds the print options of a POS printer as final values that are set once in the constructor
 * and read through getters. Nothing here parses, checks or defaults them, so their ranges depend
 * on the code that creates the object.
 */
package ru.torteza.hdw.dev.printer.pos;

/**
 * Print settings of a POS printer, read from printer.properties. Margin and width are in
 * characters.
 */
public class PosPrinterSettings {
    private final int leftMargin;
    private final int width;
    private final int scroll;
    private final int fontMode;
    private final int spacing;
    private final int eject;
    private final boolean paperNearEndEnabled;
    /**
     * The encoding is kept as a plain string, so an invalid charset name is not caught here and
     * only shows up where the value is used.
     */
    private final String encoding;
    private final boolean customFontEnabled;

    public PosPrinterSettings(int leftMargin, int width, int scroll, int fontMode, int spacing, int eject,
            boolean paperNearEndEnabled, String encoding, boolean customFontEnabled) {
        this.leftMargin = leftMargin;
        this.width = width;
        this.scroll = scroll;
        this.fontMode = fontMode;
        this.spacing = spacing;
        this.eject = eject;
        this.paperNearEndEnabled = paperNearEndEnabled;
        this.encoding = encoding;
        this.customFontEnabled = customFontEnabled;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getScroll() {
        return scroll;
    }

    public int getFontMode() {
        return fontMode;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getEject() {
        return eject;
    }

    public boolean isPaperNearEndEnabled() {
        return paperNearEndEnabled;
    }

    public String getEncoding() {
        return encoding;
    }

    public boolean isCustomFontEnabled() {
        return customFontEnabled;
    }

    @Override
    public String toString() {
        // Lists every setting, so one logged instance shows the whole configuration in effect.
        return "PosPrinterSettings{" +
                "leftMargin=" + leftMargin +
                ", width=" + width +
                ", scroll=" + scroll +
                ", fontMode=" + fontMode +
                ", spacing=" + spacing +
                ", eject=" + eject +
                ", paperNearEndEnabled=" + paperNearEndEnabled +
                ", encoding='" + encoding + '\'' +
                ", customFontEnabled=" + customFontEnabled +
                '}';
    }
}
