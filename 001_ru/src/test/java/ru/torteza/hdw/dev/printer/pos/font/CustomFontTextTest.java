package ru.torteza.hdw.dev.printer.pos.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.PortType;

/**
 * Custom-font glyphs for a VKP80 (font A, 12x24), from the test bundle of 96 letters starting at
 * U+0410, whose bitmap is the letter's index.
 */
class CustomFontTextTest {

    private static final PosPrinterSettings SETTINGS = new PosPrinterSettings(1, 80, 0, 0, 0, 0, true, "cp866", true);

    private static String letters(int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            text.append((char) (0x410 + i));
        }
        return text.toString();
    }

    /** A printer's port that keeps each glyph defined on it (ESC &) as alias and bitmap index. */
    private static class GlyphPort extends BidirectionPort {
        private final List<int[]> glyphs = new ArrayList<>();

        GlyphPort() {
            super("usb");
        }

        @Override
        public PortType getType() {
            return null;
        }

        @Override
        public void open() {
        }

        @Override
        public String asStr() {
            return name;
        }

        @Override
        public void write(byte... data) {
            if (data[0] == 0x1b && data[1] == 0x26) {
                glyphs.add(new int[]{data[3], data[6]});
            }
        }
    }

    private static Vkp80Printer printer(GlyphPort port) {
        return new Vkp80Printer(port, SETTINGS, "vkp80", LoggerFactory.getLogger("vkp80"));
    }

    @Test
    void eachPrinterAndEachOpeningGetsTheGlyphsItPrints() throws Exception {
        GlyphPort firstPort = new GlyphPort();
        GlyphPort secondPort = new GlyphPort();
        Vkp80Printer first = printer(firstPort);
        Vkp80Printer second = printer(secondPort);
        first.open();
        second.open();

        first.print(letters(0, 1));
        second.print(letters(0, 1));
        assertEquals(1, firstPort.glyphs.size());
        assertEquals(1, secondPort.glyphs.size());

        // opened again, as after the printer was off, it has lost the glyph
        second.open();
        second.print(letters(0, 1));
        assertEquals(2, secondPort.glyphs.size());
    }

    @Test
    void aliasesThatWrapSpareAGlyphEarlierInTheSameText() throws Exception {
        GlyphPort port = new GlyphPort();
        Vkp80Printer api = printer(port);
        CustomFontText.applyCustomFont(api, SETTINGS, "vkp80", letters(0, 95));
        List<int[]> uploaded = port.glyphs;
        uploaded.clear();

        // letter 0 holds the alias that comes round next, and letter 95 is new
        String text = CustomFontText.applyCustomFont(api, SETTINGS, "vkp80", letters(0, 1) + letters(95, 1));

        char oldAlias = text.charAt("<custom-font>".length());
        char newAlias = text.charAt(text.length() - "</custom-font>".length() - 1);
        assertNotEquals(oldAlias, newAlias);
        assertEquals(1, uploaded.size());
        assertEquals(newAlias, uploaded.get(0)[0]);
        assertEquals(95, uploaded.get(0)[1]);
    }
}
