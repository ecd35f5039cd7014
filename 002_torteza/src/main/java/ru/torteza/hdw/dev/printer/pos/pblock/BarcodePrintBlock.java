/*
 * Prints one barcode. If the printer's text API reports native support for the barcode type in its
 * status bits, the raw value is sent as text. Otherwise the barcode is rendered to an image file
 * with BarcodeGenerator and loaded through the image API at the chosen size. Generation and image
 * errors are logged rather than thrown, but IOException from the printer still propagates to the
 * caller.
 */
package ru.torteza.hdw.dev.printer.pos.pblock;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.torteza.hdw.dev.printer.PrnUtils;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.hdw.dev.printer.pos.img.BarcodeException;
import ru.torteza.hdw.dev.printer.pos.img.BarcodeGenerator;

/**
 * Печать штрих-кода
 */
public class BarcodePrintBlock implements PrintBlock {

    /**
     * Size codes passed to loadImageWithMode; TemplateParser uses the same codes for image blocks too.
     */
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_DOUBLE_WIDTH = 1;
    public static final int SIZE_DOUBLE_HEIGHT = 2;
    /**
     * Numerically 3 is SIZE_DOUBLE_WIDTH | SIZE_DOUBLE_HEIGHT (1 | 2).
     */
    public static final int SIZE_DOUBLE = 3;

    /**
     * TemplateParser maps the type attribute case-insensitively onto these exact lower-case
     * strings, and print compares with equals, so other spellings never match.
     */
    public static final String TYPE_QRCODE = "qrcode";
    public static final String TYPE_PDF417 = "pdf417";
    public static final String TYPE_DATA_MATRIX = "dm";

    /**
     * Every barcode, whatever its type, is written to and read from this one file name, resolved
     * through PrnUtils.getBarcodePath.
     */
    private static final String NAME = "barcodesrc.png";

    private final String value;
    private final String type;
    /**
     * Key/value pairs from the template's params attribute, handed unchanged to the generator.
     */
    private final Map<String, String> params;
    private final int size;
    private final Logger log;


    public BarcodePrintBlock(String type, String value, int size, Map<String, String> params, Logger log) {
        this.size = size;
        this.value = value;
        this.type = type;
        this.params = params;
        this.log = log;
    }


    @Override
    public void print(PosPrinterApi api) throws IOException, InterruptedException {
        TextPrinterApi bapi = api.getTextApi();
        // getTypeByStr gives a one-bit mask for the type. For example, with status 3, qrcode (1)
        // and pdf417 (2) go to text, but dm (4) gives 3 & 4 = 0 and falls through to image
        // rendering. An unknown type has mask 0 and always takes the image branch.
        if (bapi != null && (bapi.getStatus() & getTypeByStr(type)) != 0) {
            bapi.writeText(value);

        } else {
            ImageApi ia = api.getImageApi();
            // Without an image API and without native support, nothing is printed and no error is
            // reported.
            if (ia != null) {
                try {
                    if (TYPE_PDF417.equals(type)) {
                        // Each barcode is rendered to the fixed file NAME and then printed from
                        // that path, so generation must finish before loadImageWithMode.
                        BarcodeGenerator.generatePDF417(PrnUtils.getBarcodePath(NAME), value, params);

                    } else if (TYPE_QRCODE.equals(type)) {
                        BarcodeGenerator.generateQRCode(PrnUtils.getBarcodePath(NAME), value, params);

                    } else if (TYPE_DATA_MATRIX.equals(type)) {
                        BarcodeGenerator.generateDataMatrix(PrnUtils.getBarcodePath(NAME), value, params);

                    } else {
                        // Reached for any type outside the three constants, including null. The
                        // catch below logs it, so the block prints nothing.
                        throw new BarcodeException("Wrong barcode type: " + type);
                    }
                    ia.loadImageWithMode(PrnUtils.getBarcodePath(NAME), size);
                } catch (WrongImageException | BarcodeException ex) {
                    log.error("Error on process image", ex);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "BarcodePrintBlock{" + "value=" + value + ", type=" + type + ", name=" + NAME + ", size=" + size + '}';
    }

    // битовые флаги типов штрих-кодов, поддерживаемых принтером аппаратно
    private int getTypeByStr(String type) {
        if (TYPE_PDF417.equals(type)) {
            return 2;
        } else if (TYPE_QRCODE.equals(type)) {
            return 1;
        } else if (TYPE_DATA_MATRIX.equals(type)) {
            return 4;
        }
        // Any other type gets 0, so the status test in print can never succeed for it.
        return 0;
    }
}
