/*
 * Immutable print settings, validated once in the constructor. Every numeric setting except font
 * must be zero or greater, and the encoding must be non-null, though an empty string passes. A
 * failed check throws before any field is assigned.
 */
package ru.torteza.hdw.dev.printer.pos;

public class PosPrtOptions {
    
    /**
     * Only FONT_B selects font B in FontProcessor.getFontSize. Every other value, including
     * FONT_DEFAULT, falls back to font A, and the font value itself is never range-checked.
     */
    public static final int FONT_DEFAULT = 0;
    public static final int FONT_A = 1;
    public static final int FONT_B = 2;
	
	public static final int SPACING_DEFAULT = 0;
    public static final int SPACING_SMALL = 1;
    public static final int SPACING_BIG = 2;
	
	private final int leftMargin;
	private final int width;
	private final int scroll;
	private final int font;
	private final int spacing;
	private final int eject;
	private final boolean usePneSensor;
	private final String encode;
	/**
	 * When this is false, FontProcessor.process returns the text unchanged and uploads no glyphs.
	 * This flag is left out of toString.
	 */
	private final boolean useCustomFont;
    
	public PosPrtOptions(int leftMargin, int width, int scroll, 
			int font, int spacing, int eject, boolean usePneSensor, String encode, boolean useCustomFont) {
		
		// The order of the checks decides which error is reported. For example, with leftMargin -1
		// and encode null, the margin check throws IllegalArgumentException first.
		if (leftMargin < 0){
			throw new IllegalArgumentException("Left margin must be positive");
		}
		
		if (width < 0){
			throw new IllegalArgumentException("Width must be positive");
		}
		
		if (scroll < 0){
			throw new IllegalArgumentException("Scroll must be positive");
		}
		
		if (spacing < 0){
			throw new IllegalArgumentException("Spacing must be positive");
		}
		
		if (eject < 0){
			throw new IllegalArgumentException("Eject must be positive");
		}
		
		if (encode == null){
			throw new NullPointerException("Encode is not set");
		}
		
		this.leftMargin = leftMargin;
		this.width = width;
		this.scroll = scroll;
		this.font = font;
		this.spacing = spacing;
		this.eject = eject;
		this.usePneSensor = usePneSensor;
		this.encode = encode;
		this.useCustomFont = useCustomFont;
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


	public int getFont() {
		return font;
	}


	public int getSpacing() {
		return spacing;
	}


	public int getEject() {
		return eject;
	}


	public boolean isUsePneSensor() {
		return usePneSensor;
	}


	public String getEncode() {
		return encode;
	}


    public boolean isUseCustomFont() {
        return useCustomFont;
    }

    @Override
    public String toString() {
        return "PosPrtOptions{" + "leftMargin=" + leftMargin + ", width=" + width + ", scroll=" + scroll + ", font=" + font + ", spacing=" + spacing + ", eject=" + eject + ", usePneSensor=" + usePneSensor + ", encode=" + encode + '}';
    }
}
