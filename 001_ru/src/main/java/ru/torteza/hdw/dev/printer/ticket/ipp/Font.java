/*
 * A font description that Gson fills from JSON keys named size, style and family. The nested Style
 * enum maps each lowercase JSON style name to the matching java.awt.Font style constant, so the
 * value can go straight into an AWT font.
 */
package ru.torteza.hdw.dev.printer.ticket.ipp;

import com.google.gson.annotations.SerializedName;

public class Font {
    @SerializedName("size")
    private int size;

    @SerializedName("style")
    private Style style;

    @SerializedName("family")
    private String family;

    @Override
    public String toString() {
        return "Font{" +
                "size=" + size +
                ", style=" + style +
                ", family='" + family + '\'' +
                '}';
    }

    public static enum Style {
        @SerializedName("plain")
        PLAIN(java.awt.Font.PLAIN),
        @SerializedName("bold")
        BOLD(java.awt.Font.BOLD),
        @SerializedName("italic")
        ITALIC(java.awt.Font.ITALIC);

        private int awtFontStyle;

        Style(int awtFontStyle) {
            this.awtFontStyle = awtFontStyle;
        }

        /**
         * Returns the int that java.awt.Font takes as its style argument, e.g. BOLD gives
         * java.awt.Font.BOLD.
         */
        public int getAwtFontStyle() {
            return awtFontStyle;
        }
    }
}
