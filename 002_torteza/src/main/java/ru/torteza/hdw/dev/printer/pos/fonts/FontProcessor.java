package ru.torteza.hdw.dev.printer.pos.fonts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.pos.CommandWriter;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrtOptions;
import ru.torteza.hdw.dev.printer.pos.font.PaperSize;
import ru.torteza.hdw.utils.BundleHelper;
import ru.torteza.io.ByteUtil;

/**
 * Replaces non-ASCII characters with glyphs uploaded to the printer, wrapping each alias in
 * custom-font tags. All state is static and shared by every printer in the JVM, and another printer
 * starts it anew.
 */
public class FontProcessor {
    /**
     * Number of loadable glyph slots. Aliases cycle through 0x20..0x7E.
     */
    private static final int    MAX_SYMBOLS_COUNT = 95;
    private static final String TAG_CUSTOM_FONT_ON = "<custom-font>";
    private static final String TAG_CUSTOM_FONT_OFF = "</custom-font>";
    private static Map<Character, CharacterBitmapEntry> bitmapMap;
    private static FontDescriptor                       currentFont;
    private static int                                  curSymbolNumber = 0;
    private static String                               currentPrinterName;
    private static int                                  currentFontType;
    private static PosPrinterApi                        currentPrinterApi;

    private FontProcessor() {
    }

    /**
     * Bundle values are hex strings. A missing key or bad hex yields null, and that character is
     * then left unreplaced.
     */
    private static byte[] getSymbolBitmap(ResourceBundle bundle, char character){
        try {
            String string = bundle.getString(Character.toString(character));
            return ByteUtil.fromHex(string);
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * A printer-specific bundle, such as "ru.torteza.hardware.pos.<printer>.12x24", takes
     * precedence over the generic one in this package.
     */
    private static ResourceBundle getBundle(String printerName, FontDescriptor fontDescription){
        String fileName = fontDescription.getWidth() + "x" + fontDescription.getHight();
        ResourceBundle bundle = BundleHelper.getBundle("ru.torteza.hardware.pos." + printerName+"."+ fileName);
        if (bundle != null){
            return bundle;
        }
        return BundleHelper.getBundle(FontProcessor.class.getPackage().getName()+"."+ fileName);
    }

    /**
     * Built on the first successful load and then returned for every call until getFontSize, or
     * another printer, drops it.
     * With no bundle it returns null, and the next call tries again.
     */
    private static synchronized Map<Character, CharacterBitmapEntry> getAllSymbolBitmap(String printerName, FontDescriptor fontDescription) {
        if (bitmapMap  != null){
            return bitmapMap;
        }
        ResourceBundle bundle = getBundle(printerName, fontDescription);
        if (bundle == null) {
            return null;
        }
        Map<Character, CharacterBitmapEntry> map = new HashMap<Character, CharacterBitmapEntry>();
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()){
            // Only the first character of each key is used, so keys sharing a first character
            // overwrite each other.
            char key = keys.nextElement().charAt(0);
            byte[] bitMap = getSymbolBitmap(bundle, key);
            if (bitMap != null){
                map.put(key, new CharacterBitmapEntry(bitMap));
            }
        }
        bitmapMap = map;
        return map;
    }

    /**
     * @param printerApi
     * @param options
     * @param printerName - имя принтера
     * @param data - строка для печати
     */
    public static synchronized String process(PosPrinterApi printerApi,PosPrtOptions options, String printerName, String data) throws IOException {
        // Any missing prerequisite returns data unchanged, so printing still works with the
        // built-in font.
        if (!options.isUseCustomFont() || printerApi.getCommandApi() == null){
            return data;
        }
        // Glyphs are loaded into the printer, so another printer, or a driver made anew after a
        // restart, gets each of them uploaded again.
        if (printerApi != currentPrinterApi) {
            currentPrinterApi = printerApi;
            bitmapMap = null;
            curSymbolNumber = 0;
        }
        FontDescriptor fontPropName = getFontSize(printerName, options.getFont());
        if (fontPropName == null) {
            return data;
        }
        Map<Character, CharacterBitmapEntry> allSymbolBitmap = getAllSymbolBitmap(printerName, fontPropName);
        if (allSymbolBitmap == null) {
            return data;
        }
        List<CharacterBitmapEntry> needLoad = new ArrayList<CharacterBitmapEntry>();
        Set<Character> printed = new HashSet<Character>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++){
            char charAt = data.charAt(i);
            // Characters below 0x7F pass through as they are.
            if (charAt < 0x7F){
                sb.append(charAt);
            } else {
                CharacterBitmapEntry entry = allSymbolBitmap.get(charAt);
                if (entry != null){ //Символ не найден - не будет подменен
                    // Шрифт позволяет загрузить до 95 символов
                    char alternativeCode = (char)(' ' + (curSymbolNumber+1) % MAX_SYMBOLS_COUNT); //первые 32 принтер заменяет
                    // An alias that this text already prints with is passed over, since the
                    // printer holds one glyph per alias when the text is printed.
                    for (int n = 0; n < MAX_SYMBOLS_COUNT && !entry.isLoad() && printed.contains(alternativeCode); n++) {
                        alternativeCode = (char)(' ' + (++curSymbolNumber+1) % MAX_SYMBOLS_COUNT);
                    }
                    // Once every slot has been used, the glyph holding the alias about to be
                    // reused is marked unloaded, so two entries never claim the same alias.
                    if ((curSymbolNumber+1) > MAX_SYMBOLS_COUNT){
                        for (CharacterBitmapEntry e : allSymbolBitmap.values()) {
                            if (e.getAlias() == alternativeCode){
                                e.setAlias(CharacterBitmapEntry.NOT_LOAD);
                                break;
                            }
                        }
                    }
                    // A glyph that is already loaded keeps its alias and is not uploaded again.
                    if (!entry.isLoad()) {
                        entry.setAlias((byte)alternativeCode);
                        needLoad.add(entry); // не было загружено ранее
                        curSymbolNumber++;
                    }
                    printed.add((char) entry.getAlias());
                    sb.append(TAG_CUSTOM_FONT_ON).append(entry.getAliasAsString()).append(TAG_CUSTOM_FONT_OFF);
                } else {
                    sb.append(charAt);
                }
            }
        }
        // Uploads start only after the whole string has been scanned. If a load throws, the
        // entries not yet uploaded are marked unloaded again.
        for (int i = 0; i < needLoad.size(); i++) {
            CharacterBitmapEntry entry = needLoad.get(i);
            CommandWriter fontApi = printerApi.getCommandApi();
            try {
                fontApi.sendCommand(fontPropName.getWidth(), fontPropName.getHight(), entry.getAlias(), entry.getBitMap());
            } catch (Throwable ex) {
                for (int j = i; j < needLoad.size(); j++) {
                    needLoad.get(j).setAlias(CharacterBitmapEntry.NOT_LOAD);
                }
                throw ex;
            }
        }
        return sb.toString();
    }

    /**
     * Cached after the first success until printerName or fontType changes, which also drops the
     * cached bitmaps. Factory errors are swallowed and leave null, and the next call retries.
     */
    public static synchronized FontDescriptor getFontSize(String printerName,int fontType) {
        if (currentFont != null && (fontType != currentFontType
                || (printerName == null ? currentPrinterName != null : !printerName.equals(currentPrinterName)))) {
            currentFont = null;
            bitmapMap = null;
            curSymbolNumber = 0;
        }
        if (currentFont  == null){
            try {
                PosPrinterDescriptor desc = PrinterFactory.findPosDescriptor(printerName);
                // Any value other than FONT_B, including FONT_DEFAULT, selects font A.
                PaperSize size;
                if (fontType == PosPrtOptions.FONT_B){
                    size = desc.getFontB();
                } else {
                    size = desc.getFontA();
                }
                currentFont = new FontDescriptor(size.getWidth(), size.getHeight());
                currentPrinterName = printerName;
                currentFontType = fontType;
            } catch (Exception ignore) {}
        }
        return currentFont;
    }
}
