/*
 * Describes the fixed capabilities of one POS printer model: a bitmask of supported ports, width
 * limits and default, default left margin and scroll, and the sizes of fonts A and B. Every field
 * is final and is set once in the constructor without checks, so null fonts or a minimum width
 * above the maximum are kept as given.
 */
package ru.torteza.hdw.dev.printer.pos;

import ru.torteza.hdw.dev.printer.pos.fonts.FontDescriptor;

public class PosPrinterDescriptor {
	public static final int FEATURE_SERIAL_SUPPORT		= 1;
	public static final int FEATURE_USB_SUPPORT	        = 1 << 1;
	public static final int FEATURE_PARALLEL_SUPPORT	= 1 << 2;
	
	private final int features;
	private final int defWidth;
	private final int minWidth;
	private final int maxWidth;
	private final int defLeftMargin;
	private final int defScroll;
	private final FontDescriptor fontA;
	private final FontDescriptor fontB;
	
	/**
	 * The arguments come in the order min, max, default width, which differs from the field order.
	 * Swapping them still builds a descriptor, but with the wrong limits.
	 */
	public PosPrinterDescriptor(
			int features, int minWidth, int maxWidth, int defWidth, 
			int defLeftMargin, int defScroll, FontDescriptor fontA, FontDescriptor fontB) {		
		this.features = features;
		this.defWidth = defWidth;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.defLeftMargin = defLeftMargin;
		this.defScroll = defScroll;
		this.fontA = fontA;
		this.fontB = fontB;
	}

	public int getFeatures() {
		return features;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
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
	
	/**
	 * Returns true when any bit of the mask is set. With features 3 (serial and USB), the parallel
	 * flag 4 gives 3 & 4 = 0, so false. A mask of 5 gives 1, so true.
	 */
	public final boolean isFeatureSupport(int feature) {
		return (getFeatures() & feature) != 0;
	}

    public FontDescriptor getFontA() {
        return fontA;
    }

    public FontDescriptor getFontB() {
        return fontB;
    }

    @Override
    public String toString() {
        return "PosPrinterDescriptor{" + "features=" + features + ", defWidth=" + defWidth + ", minWidth=" + minWidth
                + ", maxWidth=" + maxWidth + ", defLeftMargin=" + defLeftMargin + ", defScroll=" + defScroll
                + ", fontA=" + fontA + ", fontB=" + fontB + '}';
    }
}
