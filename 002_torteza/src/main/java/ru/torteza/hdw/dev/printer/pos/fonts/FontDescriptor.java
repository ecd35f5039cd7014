/*
 * Immutable width and height pair for a font. FontProcessor builds bundle names in the same
 * "WIDTHxHEIGHT" form that parse reads.
 */
package ru.torteza.hdw.dev.printer.pos.fonts;

public class FontDescriptor {
    public static final String PARAM_FONT_A = "font.size.a";
    public static final String PARAM_FONT_B = "font.size.b";
    private final int width;
    private final int hight;

    public FontDescriptor(int width, int hight){
        this.width = width;
        this.hight = hight;
    }

    /**
     * Разбор размера шрифта в формате "ШИРИНАxВЫСОТА".
     */
    public static FontDescriptor parse(String param){
        if (param == null){
            return null;
        }
        // Splits on lowercase x only. "12x24" gives width 12 and height 24, while "12X24", "12x",
        // "12x24x2" and " 12x24" all return null. Negative numbers such as "-1x5" are accepted.
        String split[] = param.split("x");
        if (split.length == 2){
            try {
                int w = Integer.parseInt(split[0]);
                int h = Integer.parseInt(split[1]);
                return new FontDescriptor(w, h);                
            } catch (NumberFormatException e){
                return null;
            }            
        } else {
            return null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHight() {
        return hight;
    }

    @Override
    public String toString() {
        return "FontDescriptor{" + "width=" + width + ", hight=" + hight + '}';
    }
}
