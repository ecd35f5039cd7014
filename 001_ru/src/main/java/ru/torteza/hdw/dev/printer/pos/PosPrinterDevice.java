/*
 * Adapts a PosPrinterApi, its settings and a logger to the ExtendedPrinterDevice contract. connect
 * opens the api and reset closes it. getDeviceInfo queries the optional info api, tries a printer
 * reset, records the settings and loads a logo through the optional image api. print normalizes
 * the receipt text, splits it on <cut/> and hands each non-empty piece to printChunk, which
 * initializes the printer, prints the parsed blocks, then scrolls, cuts and ejects. getState
 * passes the api state through, masking the paper-near-end flag when the settings disable it.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.ExtendedPrinterDevice;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrinterUtils;
import ru.torteza.hdw.dev.printer.pos.block.PrintBlock;
import ru.torteza.hdw.dev.printer.pos.block.PrintBlockParser;
import ru.torteza.io.ByteUtil;

public class PosPrinterDevice implements ExtendedPrinterDevice {

    private final String type;

    private final PosPrinterApi api;
    private final PosPrinterSettings options;
    private Logger logger;

    /**
     * Each of the four arguments is required, and a null one fails fast with
     * IllegalArgumentException before any field is set.
     */
    public PosPrinterDevice(String type, PosPrinterApi api, PosPrinterSettings options, Logger logger) {
        if (type == null) {
            throw new IllegalArgumentException("Type is null");
        }
        if (api == null) {
            throw new IllegalArgumentException("PosPrinterApi is null");
        }
        if (options == null) {
            throw new IllegalArgumentException("PosPrtOptions is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.type = type;
        this.api = api;
        this.options = options;
        this.logger = logger;
    }

    @Override
    public void connect() throws IOException {
        api.open();
    }

    /**
     * The order of steps is info queries, reset, settings summary, then logo load. An IOException
     * from an info query propagates to the caller, while failures of the reset and the logo load
     * are only logged.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException {
        logger.info("-----------------------------------------------------------");

        // The builder always gets id 0, and its port field is filled from api.getType().
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(0, type)
            .withPort(api.getType())
            .withDriver("2.0.1");

        DeviceInfoApi infoApi = api.getInfoApi();
        if (infoApi != null) {
            logger.info("Printer provides info api, request info");

            int deviceId = infoApi.getDeviceId();
            logger.info("    Device Id: {}  {}", deviceId, String.format("(0x%02x)", deviceId));

            String vendor = infoApi.getVendor();
            logger.info("    Vendor: " + vendor);
            builder.withVendor(vendor);

            String model = infoApi.getModel();
            logger.info("    Model: {}", model);
            // The model string gets the device id appended in hex, so a caller can tell variants
            // reporting the same model name apart.
            builder.withModel(model + ", " + ByteUtil.formatHexInts(new int[] {deviceId}));

            String firmware = infoApi.getFirmware();
            logger.info("    Firmware: {}", firmware);
            builder.withFirmware(firmware);
        }

        // A reset failure is caught and logged so that device info is still returned.
        try {
            logger.info("Try to reset printer");
            api.resetPrinter();
            logger.info("Success!");

        } catch (IOException e) {
            logger.info("Error: " + e.getMessage());
        }

        logger.info("Print width: {}", options.getWidth());
        logger.info("Left margin: {}", options.getLeftMargin());
        logger.info("Paper scroll: {}", options.getScroll());
        logger.info("Eject: {}", options.getEject());
        logger.info("Encoding: {}", options.getEncoding());

        builder.withInfo("width:" + options.getWidth() + ", margin:" + options.getLeftMargin()
            + ", scroll:" + options.getScroll() + ", eject:" + options.getEject() + ", enc:" + options.getEncoding());


        ImageApi imageApi = api.getImageApi();
        if (imageApi != null) {
            logger.info("Printer support image api, load image");

            // The logo is loaded only when the file is readable; otherwise the searched absolute
            // path is logged.
            File file = PrinterUtils.logoFile("logo.png");
            if (file.canRead()) {
                try {
                    imageApi.loadImage(file);
                    logger.info("Success!");

                } catch (Exception e) {
                    logger.error("Error on loading: " + e.getMessage());
                }
            } else {
                logger.info("Logo file is not found, skip load. Search path: {}", file.getAbsolutePath());
            }
        }

        return builder.build();
    }

    /**
     * reset only closes the connection through api.close and does not send resetPrinter, which
     * getDeviceInfo uses.
     */
    @Override
    public void reset() {
        api.close();
    }

    @Override
    public FiscalPrinter getDriver() {
        return null;
    }

    @Override
    public int getPrinterClass() {
        return 0;
    }

    /**
     * A null receipt throws NullPointerException before any printer call.
     */
    @Override
    public void print(String receipt) throws IOException {
        String str = receipt;
        if (str == null) {
            throw new NullPointerException("Text is null");
        }

        // Configured character replacements are applied first, before any markup below is
        // interpreted.
        for (Map.Entry<Character, Character> replace : PosPrinterEncoding.getReplaces().entrySet()) {
            str = str.replace(replace.getKey(), replace.getValue());
        }

        // Statistics are fetched once per call and logged before printing and again after all
        // chunks.
        PosPrinterStatistics statistics = api.getStatistics();
        printStatistics(statistics);

        // remove <br> after <!br>
        str = str.replace("<!br><br>", "")
            .replace("<!br>\r\n", "")
            .replace("<!br>\n", "");
        // replace newlines with <br>
        str = str.replace("\r\n", "<br>")
            .replace("\n", "<br>");
        // replace guillemets with plain double quotes
        str = str.replace('\u00AB', '\"').replace('\u00BB', '\"');
        // split by <cut/>
        String[] texts = str.split("<cut/>");

        // split drops trailing empty strings, so text made only of markers, such as
        // "<cut/><cut/>", yields no pieces and returns before the security step.
        if (texts.length <= 0) {
            return;
        }

        // prepare runs once per print call, before the first chunk.
        PosPrinterSecurity security = api.getSecurityApi();
        if (security != null) {
            logger.info("Printer supports security api, process it");
            security.prepare();
        }

        // The flag is cleared after the first piece even when that piece is blank. For "<cut/>A"
        // the pieces are "" and "A", and "A" still waits 5 s.
        boolean first = true;
        try {
            for (String x : texts) {
                if (!x.trim().isEmpty()) {
                    if (!first) {
                        Thread.sleep(5000);
                    }
                    // Chunks are printed with cut mode 0, the value of CUT_FULL.
                    printChunk(x, 0);
                }
                if (first) {
                    first = false;
                }
            }
            Thread.sleep(1000);
            printStatistics(statistics);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A null statistics api makes this a no-op; getter IOExceptions propagate to print.
     */
    private void printStatistics(PosPrinterStatistics statistics) throws IOException {
        if (statistics != null) {
            logger.info("Printer statistics:");
            logger.info("    Paper length : " + statistics.getPaperLength());
            logger.info("    Cuts number  : " + statistics.getCutsNumber());
            logger.info("    Retracting   : " + statistics.getRetracting());
            logger.info("    Power up     : " + statistics.getPowerUp());
        }
    }

    /**
     * Each chunk gets its own initialize, block printing, scroll, cut and eject, in that order.
     * Blocks print in the order PrintBlockParser returns them.
     */
    protected void printChunk(String text, int cut) throws IOException, InterruptedException {
        logger.info("Init printer: {}", options);
        api.initialize();

        logger.info("Process text (len=" + text.length() + "): " + text);
        List<PrintBlock> blocks = PrintBlockParser.parse(text, logger);
        logger.info("Blocks count: {}", blocks.size());

        for (PrintBlock block : blocks) {
            logger.info("Print block: {}", block);
            block.print(api);
        }

        // Scroll and eject are sent only for positive settings, so zero or negative values skip
        // them.
        if (options.getScroll() > 0) {
            logger.info("Make scroll: {}", options.getScroll());
            api.scroll(options.getScroll());
        }

        // Long chunks wait 0.5 ms per character before the cut. For 3000 characters that is a 1500
        // ms wait; 1000 characters or fewer wait nothing.
        if (text.length() > 1000) {
            int x = (int) (text.length()*0.5);
            logger.info("Sleep: {} ms", x);
            Thread.sleep(x);
        }

        logger.info("Cut");
        api.cut(cut);

        if (options.getEject() > 0) {
            logger.info("Eject document {}", options.getEject());
            api.eject(options.getEject());
        }

        logger.info("Print done");
    }

    @Override
    public DeviceState getState() throws IOException {
        DeviceState state = api.getState();
        if (!options.isPaperNearEndEnabled()) {
            state = new DeviceState(state.getDeviceClass(), state.getState(), state.getFlags()&(~PosPrinterState.FLAG_PAPER_NEAR_END));
        }
        return state;
    }

    @Override
    public Lifecycle getDevice() {
        return api.getDeviceHandle();
    }
}
