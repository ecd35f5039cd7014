/*
 * Builds a document printer from a properties file. The "type" key selects the emulator or IPP
 * printer, and the IPP printer also reads the "name" key. The printer is wrapped in a
 * ThreadedPrinterHolder whose thread has not yet been started.
 */
package ru.torteza.hdw.dev.printer.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.dev.printer.document.emulator.EmulatorDocumentPrinter;
import ru.torteza.hdw.dev.printer.document.ipp.IppDocumentPrinter;

public final class DocumentPrinterFactory {

    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.hdw.dev.printer.document.DocumentPrinterFactory");

    public static PrinterHolder create(File file, File counterFile) throws DocumentPrinterCreatingException {
        if ((file == null)) {
            throw new IllegalArgumentException("File must be set");
        }

        // An unreadable or empty file gives the checked creation exception, while only a null file
        // gives IllegalArgumentException.
        if ((!file.canRead()) || (file.length() == 0)) {
            throw new DocumentPrinterCreatingException("Wrong file: " + file);
        }

        Properties prop;
        String type;

        try (InputStream input = new FileInputStream(file)) {

            prop = new Properties();
            prop.load(input);

            type = prop.getProperty("type");

            if ("emulator".equals(type)) {

                return new ThreadedPrinterHolder(new EmulatorDocumentPrinter(counterFile, logger));

            } else if ("ipp".equals(type)) {

                return new ThreadedPrinterHolder(new IppDocumentPrinter(prop.getProperty("name"), counterFile, logger));

            } else {

                // A missing "type" key reads as null and ends up here as "Wrong printer type:
                // null"; this exception is not an IOException, so the catch below lets it pass.
                throw new DocumentPrinterCreatingException("Wrong printer type: " + type);

            }

        } catch (IOException e) {
            // Read and parse errors from the properties file are wrapped, so callers handle only
            // one checked exception type.
            throw new DocumentPrinterCreatingException(e);
        }
    }

}
