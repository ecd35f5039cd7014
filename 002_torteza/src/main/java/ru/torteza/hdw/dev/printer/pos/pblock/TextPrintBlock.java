/*
 * Prints a run of plain text through the printer API, skipping null or empty text.
 */
package ru.torteza.hdw.dev.printer.pos.pblock;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

/**
 * Печать текста
 */
public class TextPrintBlock implements PrintBlock {

    private final String text;

    public TextPrintBlock(String text) {
        this.text = text;
    }

    @Override
    public void print(PosPrinterApi api) throws IOException {
        // Empty pieces are common, for example res[0] when a template starts with a tag.
        if (text != null && !text.isEmpty()) {
            api.print(text);
        }
    }

    @Override
    public String toString() {
        return "TextPrintBlock{" + "text=" + text + '}';
    }
}
