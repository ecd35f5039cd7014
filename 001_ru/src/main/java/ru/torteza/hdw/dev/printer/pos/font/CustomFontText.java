package ru.torteza.hdw.dev.printer.pos.font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import ru.torteza.hdw.util.BundleLookup;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;

public class CustomFontText {
    
    private static Map<Character, CharacterBitmap> fontMap;
    private static PaperSize resolution;
    private static PosPrinterApi loadedApi;

    private CustomFontText() {
    }
    
    /**
     * Returns null on any failure, such as a missing key or bad hex, so that character is left out
     * of the map.
     */
    private static byte[] loadGlyph(ResourceBundle rb, char ch) {
        try {
            return ru.torteza.io.util.HexUtils.fromHex(rb.getString(Character.toString(ch)));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * The printer-specific bundle is tried before the package default. The suffix is width x
     * height, e.g. "12x24".
     */
    private static ResourceBundle resolveBundle(String name, PaperSize s) {
        String postfix = s.getWidth() + "x" + s.getHeight();
        ResourceBundle bundle = BundleLookup.findBundle("ru.torteza.hardware.pos." + name + "." + postfix);
        if (bundle != null)
            return bundle;
        bundle = BundleLookup.findBundle(CustomFontText.class.getPackage().getName() + "." + postfix);
        return bundle;
    }

    /**
     * The first map loaded is cached and returned on every later call, whatever name or size is
     * passed, until applyCustomFont is given another printer.
     */
    private static synchronized Map<Character, CharacterBitmap> loadFontMap(String name, PaperSize s) {
        if (fontMap != null)
            return fontMap;
        ResourceBundle rb = resolveBundle(name, s);
        if (rb == null)
            return null;
        Map<Character, CharacterBitmap> map = new HashMap<>();
        for (Enumeration<String> en = rb.getKeys(); en.hasMoreElements();) {
            // Only the first character of each key is used, and the glyph is fetched again under
            // that one-character key.
            char ch = en.nextElement().charAt(0);
            byte[] d = loadGlyph(rb, ch);
            if (d != null)
                map.put(ch, new CharacterBitmap(d));
        }
        fontMap = map;
        return map;
    }
    
    /**
     * Counts the aliases handed out to the current printer.
     */
    private static int nextSlot = 0;

    public static String applyCustomFont(PosPrinterApi api, PosPrinterSettings settings, String name, String txt) throws IOException {
        if (!settings.isCustomFontEnabled())
            return txt;
        if (api.getCommandApi() == null)
            return txt;
        // Glyphs are loaded into the printer, so another printer, or one opened again, gets each
        // of them uploaded again.
        if (api != loadedApi) {
            loadedApi = api;
            fontMap = null;
            nextSlot = 0;
        }
        PaperSize s = loadResolution(name, settings.getFontMode());
        if (s == null)
            return txt;
        Map<Character, CharacterBitmap> font = loadFontMap(name, s);
        if (font == null)
            return txt;
        List<CharacterBitmap> loaded = new ArrayList<>();
        Set<Character> printed = new HashSet<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);
            // Characters below 127 pass through unchanged and get no glyph lookup.
            if (ch >= 127) {
                CharacterBitmap bmp = font.get(ch);
                if (bmp != null) {
                    // aliases cycle through the printable range; once wrapped, the previous owner of the alias loses it
                    char nchar = (char)(' ' + (nextSlot + 1) % 95);
                    // An alias that this text already prints with is passed over, since the printer
                    // holds one glyph per alias when the text is printed.
                    for (int n = 0; n < 95 && !bmp.hasAlias() && printed.contains(nchar); n++)
                        nchar = (char)(' ' + (++nextSlot + 1) % 95);
                    // Past 95 assignments, the alias about to be reused is taken from whichever
                    // glyph still holds it.
                    if (!bmp.hasAlias() && nextSlot + 1 > 95) {
                        for (CharacterBitmap owner : font.values())
                            if (owner.getAlias() == nchar) {
                                owner.setAlias((byte)0);
                                break;
                            }
                    }
                    if (!bmp.hasAlias()) {
                        bmp.setAlias((byte)nchar);
                        loaded.add(bmp);
                        nextSlot++;
                    }
                    printed.add((char) bmp.getAlias());
                    b.append("<custom-font>");
                    b.append(bmp.getAliasString());
                    b.append("</custom-font>");
                } else
                    b.append(ch);
            } else b.append(ch);
        }
        // Only glyphs given a new alias in this call are defined, and only after the whole text is
        // scanned.
        for (CharacterBitmap c : loaded)
            api.getCommandApi().sendCommand(s.getWidth(), s.getHeight(), c.getAlias(), c.getBitMap());
        return b.toString();
    }

    /**
     * A printer opened anew holds none of the glyphs loaded before.
     */
    public static void printerOpened() {
        loadedApi = null;
    }

    /**
     * The result is cached once set. If the lookup throws, it stays null and the next call
     * retries. Mode 2 selects font B and any other mode font A.
     */
    public static synchronized PaperSize loadResolution(String name, int mode) {
        if (resolution == null)
            try {
                PosPrinterDescriptor desc = PrinterFactory.findPosDescriptor(name);
                if (mode == 2)
                    resolution = desc.getFontB();
                else
                    resolution = desc.getFontA();
            } catch (Exception ex) {
            }
        return resolution;
    }
}
