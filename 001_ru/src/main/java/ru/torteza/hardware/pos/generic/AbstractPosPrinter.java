/*
 * Provides the shared behaviour of every model's printer class: it turns named operations into
 * bytes from a per-model PosCommands table and writes them to one bidirectional port. The
 * constructor fixes the port timeout and feeds width and margin aliases into that table. open must
 * come first, then initialize sends the setup sequence, and after that print, scroll, cut, eject
 * and the image loaders can write. Text passes through custom-font handling and tag expansion
 * before it is encoded. Subclasses only add getState.
 */
package ru.torteza.hardware.pos.generic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.pos.PosCommands;
import ru.torteza.hdw.HardwareConfig;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.pos.font.CustomFontText;
import ru.torteza.hdw.dev.printer.pos.CommandWriter;
import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.ImagePrinting;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterStatistics;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.io.BidirectionPort;

public abstract class AbstractPosPrinter implements ImageApi, PosPrinterApi {
    private final BidirectionPort port;

    private final PosPrinterSettings options;

    private final Logger logger;
    private final PosCommands commandSet;
    private final String model;

    /**
     * Throws NullPointerException for a null port or settings; the logger and model are stored
     * without any check.
     */
    public AbstractPosPrinter(BidirectionPort port, PosPrinterSettings options, String model, Logger log) {
        if (port == null) {
            throw new NullPointerException("BidirectionPort is null");
        }
        if (options == null) {
            throw new NullPointerException("PosPrtOptions is null");
        }
        this.port      = port;
        this.options   = options;
        this.logger    = log;
        this.model     = model;

        // Overrides whatever timeout the port had before, for the whole life of this object.
        port.setTimeout(2000);
        commandSet = new PosCommands(model, log);
        // The 'w' and 'l' aliases hold the width and left margin multiplied by 8, the same values
        // initialize sends; a width of 72 becomes 576.
        commandSet.setAlias('w', options.getWidth() * 8);
        commandSet.setAlias('l', options.getLeftMargin() * 8);
    }

    @Override
    public void open() throws IOException {
        // The port is opened first, so if open throws, CustomFontText is never notified.
        port.open();
        CustomFontText.printerOpened();
    }

    @Override
    public void close() {
        port.close();
    }

    /*
     * Configure subsystem of POS printer
     */
    @Override
    public void initialize() throws IOException {
        logger.info("Lm=" + options.getLeftMargin() * 8 + ", wd=" + options.getWidth() * 8);

        // Every step below writes to the port, in this order: clear, width and margin, spacing,
        // font, code page, then any model-specific bytes.
        sendCommand("clear");
        sendCommandWithValue("width", options.getWidth() * 8);
        sendCommandWithValue("left", options.getLeftMargin() * 8);
        sendSetting("span", options.getSpacing());
        sendSetting("font", options.getFontMode());
        // Only "cp1250", matched ignoring case, selects value 0x2D. Any other name, and a null
        // encoding too, sends 0.
        if ("cp1250".equalsIgnoreCase(options.getEncoding())) {
            sendSetting("encoding", 0x2D);
        } else {
            sendSetting("encoding", 0);
        }

        // Extra setup bytes are looked up in HardwareConfig under this model key; a null result
        // means nothing more is written.
        byte[] bytes = HardwareConfig.getBytes(new DeviceId(0, model, 0), "init");
        if (bytes != null) {
            port.write(bytes);
        }
    }

    @Override
    public void resetPrinter() throws IOException {
        sendCommand("reset");
    }

    @Override
    public void print(String str) throws IOException {
        // Custom fonts are applied first, then tags are expanded, then the text is encoded with
        // options.getEncoding() and written.
        logger.info("Text encode: " + options.getEncoding());
        // If the JVM does not know the encoding name, getBytes throws
        // UnsupportedEncodingException, an IOException, and nothing is written to the port.
        byte[] data = expandVariables(
                CustomFontText.applyCustomFont(this, options, model, str)
        ).getBytes(options.getEncoding());
        port.write(data);
    }

    @Override
    public void scroll(int lineCount) throws IOException {
        sendCommandWithValue("scroll", lineCount);
    }

    @Override
    public void cut(int lineNum) throws IOException {
        // Unlike scroll and eject, the cut value goes through getCommand rather than buildCommand.
        sendSetting("cut", lineNum);
    }

    @Override
    public void eject(int lineCount) throws IOException {
        sendCommandWithValue("eject", lineCount);
    }

    @Override
    public DeviceInfoApi getInfoApi() {
        return null;
    }

    @Override
    public ImageApi getImageApi() {
        return null;
    }

    @Override
    public PosPrinterStatistics getStatistics() {
        return null;
    }

    @Override
    public CommandWriter getCommandApi() {
        return null;
    }

    @Override
    public TextPrinterApi getTextApi() {
        return null;
    }

    /**
     * These three helpers only write bytes from the command table to the port; none of them reads
     * a reply.
     */
    protected void sendCommand(String name) throws IOException {
        port.write(commandSet.getCommand(name));
    }

    protected void sendSetting(String name, int val) throws IOException {
        port.write(commandSet.getCommand(name, val));
    }

    protected void sendCommandWithValue(String name, int val) throws IOException {
        port.write(commandSet.buildCommand(name, val));
    }

    /**
     * Each tag is replaced by its command bytes decoded with options.getEncoding(), the same charset
     * print encodes with.
     */
    protected String expandVariables(String src) {
        // Every occurrence of each tag key is replaced. A tag with null bytes, or one whose bytes
        // cannot be decoded in the set encoding, is replaced with an empty string instead, and the
        // decode failure is only logged.
        for (Map.Entry<String, byte[]> entry : commandSet.getTagCommands().entrySet()) {
            String value = null;
            byte[] b = entry.getValue();
            if (b != null) {
                try {
                    value = new String(b, options.getEncoding());
                } catch (IOException ex) {
                    logger.error("Error on process string", ex);
                }
            }
            src = src.replace(entry.getKey(), (value == null) ? "" : value);
        }
        return src;
    }

    @Override
    public void loadImage(File srcFile) throws IOException, WrongImageException, InterruptedException {
        // Rejects a null file with NullPointerException and an unreadable one with
        // FileNotFoundException before any image bytes reach the port.
        if (srcFile == null) {
            throw new NullPointerException("File is null");
        }
        if (!srcFile.canRead()) {
            throw new FileNotFoundException("Image file is not found: " + srcFile.getAbsolutePath());
        }
        sendImage(srcFile);
    }

    @Override
    public void loadImageWithMode(File srcFile, int mode) throws IOException, WrongImageException, InterruptedException {
        // The mode is passed straight to printBitImage as its hdpi argument.
        sendImageScaled(srcFile, mode);
    }

    protected void sendImage(File srcFile) throws WrongImageException, IOException, InterruptedException {
        ImagePrinting.downloadImage(port, srcFile, logger);
    }

    protected void sendImageScaled(File srcFile, int hdpi) throws IOException, WrongImageException, InterruptedException {
        ImagePrinting.printBitImage(port, srcFile, hdpi, logger);
    }

    @Override
    public Lifecycle getDeviceHandle() {
        return null;
    }

    @Override
    public String getType() {
        // Reports the port's own string form, not the model key.
        return port.asStr();
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        return null;
    }
}
