/*
 * Prints one barcode in one of two ways. If the printer's text API reports support for the type in
 * its status, the raw value is sent as text for the printer to render. Otherwise the barcode is
 * drawn into an image file and loaded through the image API. If neither API is present, nothing is
 * printed.
 */
package ru.torteza.hdw.dev.printer.pos.block;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.PrinterUtils;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.hdw.dev.printer.pos.img.BarcodeException;
import ru.torteza.hdw.dev.printer.pos.img.BarcodeWriter;

public class BarcodePrintBlock implements PrintBlock {
    
    private final String value, barcodeType;
    private final int size;
    private final Map<String, String> params;
    private final Logger logger;
    
    public BarcodePrintBlock(String type, String value, int size, Map<String,
            String> params, Logger logger) {
        this.size = size;
        this.value = value;
        this.barcodeType = type;
        this.params = params;
        this.logger = logger;
    }

    @Override
    public void print(PosPrinterApi p) throws IOException, InterruptedException {
        TextPrinterApi t = p.getTextApi();
        // typeCode gives one status bit per type. For example, status 3 with qrcode gives 3 & 1 =
        // 1, so the raw value goes out as text. code128 and unknown types give 0 and always take
        // the image path.
        if (t != null && (t.getStatus() & typeCode(barcodeType)) != 0) {
            t.writeText(value);
        } else {
            ImageApi a = p.getImageApi();
            if (a != null) {
                try {
                    // Every type writes to the same barcodesrc.png file that the load below reads
                    // back. An unknown type throws before the load and is only logged.
                    if ("pdf417".equals(barcodeType))
                        BarcodeWriter.writePdf417(PrinterUtils.barcodeFile("barcodesrc.png"), value, params);
                    else if ("qrcode".equals(barcodeType))
                        BarcodeWriter.writeQrCode(PrinterUtils.barcodeFile("barcodesrc.png"), value, params);
                    else if ("dm".equals(barcodeType))
                        BarcodeWriter.writeDataMatrix(PrinterUtils.barcodeFile("barcodesrc.png"), value, params);
                    else if ("code128".equals(barcodeType))
                        BarcodeWriter.writeCode128(PrinterUtils.barcodeFile("barcodesrc.png"), value, params);
                    else
                        throw new BarcodeException("Wrong barcode type: " + barcodeType);
                    // size is the mode from the parser: 0 normal, 1 double width, 2 double height,
                    // 3 double.
                    a.loadImageWithMode(PrinterUtils.barcodeFile("barcodesrc.png"), size);
                } catch (WrongImageException | BarcodeException ex) {
                    logger.error("Error on process image", ex);
                }
            }
        }
    }
    
    @Override
    public String toString() {
        return "BarcodePrintBlock{" +
                "value=" + value + ", type=" + barcodeType +
                ", name=" + "barcodesrc.png" + ", size=" + size + '}';
    }
    
    private int typeCode(String type) {
        if ("pdf417".equals(type))
            return 2;
        else if ("qrcode".equals(type))
            return 1;
        else if ("dm".equals(type)) 
            return 4;
        else
            return 0;
    }
}
