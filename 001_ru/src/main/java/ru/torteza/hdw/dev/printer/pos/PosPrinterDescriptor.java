package ru.torteza.hdw.dev.printer.pos;

import ru.torteza.hdw.dev.printer.pos.font.PaperSize;

/**
 * Descriptor holds generic features and initial parameters for receipt printer.
 */
public class PosPrinterDescriptor {

    /**
     * There are no getters for minWidth, maxWidth and features; only toString exposes them.
     */
    private final int defWidth;
    private final int minWidth;
    private final int maxWidth;
    private final int defLeftMargin;
    private final int defScroll;
    private final int features;
    private final PaperSize fontA;
    private final PaperSize fontB;

    /**
     * Constructs descriptor without font dimensions.
     *
     * @param features     multy byte value that hold generic printer features
     * @param minWidth     minimum printing width
     * @param maxWidth     maximum printing width
     * @param defWidth     default printing width
     * @param defLeftMargin default left margin
     * @param defScroll    default value for a scroll length
     */
    public PosPrinterDescriptor(int features, int minWidth, int maxWidth, int defWidth, int defLeftMargin, int defScroll) {
        // Font sizes are null here, so getFontA and getFontB return null.
        this(features, minWidth, maxWidth, defWidth, defLeftMargin, defScroll, null, null);
    }

    /**
     * The parameter order is features, min, max, then default, which differs from the field order.
     * A call with 0, 32, 48, 42 sets min 32, max 48 and default 42. No range or null checks are
     * made.
     */
    public PosPrinterDescriptor(int features, int minWidth, int maxWidth, int defWidth, int defLeftMargin, int defScroll,
            PaperSize fontA, PaperSize fontB) {
        this.features = features;
        this.defWidth = defWidth;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.defLeftMargin = defLeftMargin;
        this.defScroll = defScroll;
        this.fontA = fontA;
        this.fontB = fontB;
    }

    public int getDefWidth() {
        return defWidth;
    }

    public int getDefLeftMargin() {
        return defLeftMargin;
    }

    public int getDefScroll() {
        return defScroll;
    }

    public PaperSize getFontA() {
        return fontA;
    }

    public PaperSize getFontB() {
        return fontB;
    }

    @Override
    public String toString() {
        return "PosPrinterDescriptor{" +
            "features=" + features +
            ", defWidth=" + defWidth +
            ", minWidth=" + minWidth +
            ", maxWidth=" + maxWidth +
            ", defLeftMargin=" + defLeftMargin +
            ", defScroll=" + defScroll +
            ", fontA=" + fontA +
            ", fontB=" + fontB +
            '}';
    }
}
