/*
 * Base for scanner APIs that provides a no-op close and a helper that writes an image as JPEG into
 * a new temporary file.
 */
package ru.torteza.hardware.scanner.api;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AbstractScannerApi implements ScannerApi {

    @Override
    public void close() {}

    protected File saveToTempFile(BufferedImage rgb) throws IOException {
        // The file is created in the default temp directory and not deleted here, so the caller
        // owns it.
        File tmp = File.createTempFile("slogic", ".jpeg");
        try (FileOutputStream stream = new FileOutputStream(tmp)) {
            javax.imageio.ImageIO.write(rgb, "jpeg", stream);
        }
        return tmp;
    }
}
