/*
 * Sends a fixed text string to the printer.
 */
package ru.torteza.hdw.dev.printer.pos.block;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

public class TextPrintBlock implements PrintBlock {
        
    private final String text;

    public TextPrintBlock(String text) {
        this.text = text;
    }

    @Override
    public void print(PosPrinterApi p) throws IOException {
        // The parser can produce empty pieces, such as the text before a leading tag, and its
        // fallback can hold null; both print nothing.
        if (text != null && !text.isEmpty())
            p.print(text);
    }
    
    @Override
    public String toString() {
        return "TextPrintBlock{" +
                "text=" + text +
                '}';
    }
}
