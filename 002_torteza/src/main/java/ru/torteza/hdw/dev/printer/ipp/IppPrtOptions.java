/*
 * Holds the font and scroll settings of an IPP printer in final fields. PrtSection fills them from
 * config options with the defaults 9, an empty name and 0, and writes back only values that differ
 * from these.
 */
package ru.torteza.hdw.dev.printer.ipp;

public class IppPrtOptions
{
    private final int fontSize;
    private final String fontName;
    private final int scroll;

    public IppPrtOptions(int fontSize, String fontName, int scroll)
    {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.scroll = scroll;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public String getFontName()
    {
        return fontName;
    }

    public int getScroll()
    {
        return scroll;
    }

    @Override
    public String toString()
    {
        return "IppPrtOptions{" + "fontSize=" + fontSize + ", fontName=" + fontName + ", scroll=" + scroll + '}';
    }
}
