package ru.torteza.hdw.dev.printer.pos.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.CommandWriter;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.PortType;

/**
 * Custom-font glyphs for a VKP80 (font A, 12x24), from the test bundle of 96 letters starting at
 * U+0410, whose bitmap is the letter's index.
 */
class CustomFontTextTest {

    private static final PosPrinterSettings SETTINGS = new PosPrinterSettings(1, 80, 0, 0, 0, 0, true, "cp866", true);

    /** A printer that keeps each glyph uploaded to it as alias and bitmap index. */
    private static PosPrinterApi printer(List<int[]> uploaded) {
        return (PosPrinterApi) Proxy.newProxyInstance(CustomFontTextTest.class.getClassLoader(),
                new Class<?>[]{PosPrinterApi.class, CommandWriter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCommandApi")) {
                        return proxy;
                    }
                    if (method.getName().equals("sendCommand")) {
                        uploaded.add(new int[]{(Byte) args[2], ((byte[]) args[3])[0]});
                    }
                    return null;
                });
    }

    private static String letters(int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            text.append((char) (0x410 + i));
        }
        return text.toString();
    }

    /** A printer's port that counts the glyph definitions (ESC &) written to it. */
    private static class GlyphCounter extends BidirectionPort {
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        GlyphCounter() {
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
            written.writeBytes(data);
        }

        int glyphs() {
            byte[] bytes = written.toByteArray();
            int count = 0;
            for (int i = 0; i + 1 < bytes.length; i++) {
                if (bytes[i] == 0x1b && bytes[i + 1] == 0x26) {
                    count++;
                }
            }
            return count;
        }
    }

    @Test
    void eachPrinterAndEachOpeningGetsTheGlyphsItPrints() throws Exception {
        GlyphCounter firstPort = new GlyphCounter();
        GlyphCounter secondPort = new GlyphCounter();
        Vkp80Printer first = new Vkp80Printer(firstPort, SETTINGS, "vkp80", LoggerFactory.getLogger("vkp80"));
        Vkp80Printer second = new Vkp80Printer(secondPort, SETTINGS, "vkp80", LoggerFactory.getLogger("vkp80"));
        first.open();
        second.open();

        first.print(letters(0, 1));
        second.print(letters(0, 1));
        assertEquals(1, firstPort.glyphs());
        assertEquals(1, secondPort.glyphs());

        // opened again, as after the printer was off, it has lost the glyph
        second.open();
        second.print(letters(0, 1));
        assertEquals(2, secondPort.glyphs());
    }

    @Test
    void aliasesThatWrapSpareAGlyphEarlierInTheSameText() throws Exception {
        List<int[]> uploaded = new ArrayList<>();
        PosPrinterApi api = printer(uploaded);
        CustomFontText.applyCustomFont(api, SETTINGS, "vkp80", letters(0, 95));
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
