/*
 * Immutable settings for one KKM printer, given once in the constructor. printerMode makes
 * AbstractKkmPrinter act as a plain printer, and a paperNearEndAction of 1 makes it report paper
 * near end as paper end. width, scroll and presenterMode are stored as given, with no range check.
 */
package ru.torteza.hdw.dev.printer.kkm;

public class KkmPrtOptions {

    private final boolean printerMode;
    private final int width;
    private final int scroll;
    private final int presenterMode;
    private final int paperNearEndAction;

    public KkmPrtOptions(boolean printerMode, int width, int scroll, int presenterMode, int paperNearEndAction) {
        this.printerMode = printerMode;
        this.width = width;
        this.scroll = scroll;
        this.presenterMode = presenterMode;
        this.paperNearEndAction = paperNearEndAction;
    }

    public boolean isPrinterMode() {
        return printerMode;
    }

    public int getWidth() {
        return width;
    }

    public int getScroll() {
        return scroll;
    }

    public int getPaperNearEndAction() {
        return paperNearEndAction;
    }

    @Override
    public String toString() {
        return "KkmPrtOptions{" +
                "printerMode=" + printerMode +
                ", width=" + width +
                ", scroll=" + scroll +
                ", presenterMode=" + presenterMode +
                ", paperNearEndAction=" + paperNearEndAction +
                '}';
    }
}
